/*
 * Shows a list of strings as item_order_handler rows whose action buttons sit in two ViewStubs,
 * and the type given at construction decides which stub is used. On bind, type 1 inflates the
 * receive stub and wires its submit and refuse buttons. Type 2 inflates the took stub and wires
 * its confirm, turn and defeated buttons. A tag on the stub records that it has already been
 * inflated for this holder. Each bind attaches a new ActionClickListener holding the row position;
 * it shows a toast for every button and, for the last three, also opens OrderSingleActivity. The
 * strings are only counted and never displayed.
 */
package cn.com.elmelor.kdy.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;

import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.activity.OrderSingleActivity;

import com.melnodex.lib.util.ToastUtils;

import java.util.List;

public class OrderHandlerAdapterTest extends RecyclerView.Adapter {
    private Context context;
    /**
     * A value of 1 uses the receive stub and 2 uses the took stub; any other value binds nothing.
     */
    private int type;
    private List<String> items;

    public OrderHandlerAdapterTest(Context context, int type, List<String> items) {
        super();
        this.context = context;
        this.type = type;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ActionViewHolder avh = (ActionViewHolder) holder;
        switch (type) {
            case 1:
                // A ViewStub stays GONE until its visibility is set, so this branch runs on the
                // first bind and on later binds of the same holder.
                if (avh.receiveStub.getVisibility() == View.GONE) {
                    ActionClickListener listener = new ActionClickListener(position);
                    // A ViewStub can be inflated only once, and a second inflate() throws
                    // IllegalStateException; the tag makes rebinds reuse the buttons already saved
                    // on the holder.
                    if (!"VISIBLE".equals(avh.receiveStub.getTag())) {
                        View view = avh.receiveStub.inflate();
                        avh.receiveStub.setTag("VISIBLE");
                        avh.submitButton = (Button) view.findViewById(R.id.item_order_handler_submit);
                        avh.refuseButton = (Button) view.findViewById(R.id.item_order_handler_refuse);
                    }
                    // The listeners are replaced on every bind so that a click reports this bind's
                    // position, not the position of an earlier row the holder showed.
                    avh.submitButton.setOnClickListener(listener);
                    avh.refuseButton.setOnClickListener(listener);
                }
                break;
            case 2:
                // Same pattern as case 1, using the took stub and its three buttons.
                if (avh.tookStub.getVisibility() == View.GONE) {
                    ActionClickListener listener = new ActionClickListener(position);
                    if (!"VISIBLE".equals(avh.tookStub.getTag())) {
                        View view = avh.tookStub.inflate();
                        avh.tookStub.setTag("VISIBLE");
                        avh.confirmButton = (Button) view.findViewById(R.id.item_order_handler_confirm);
                        avh.turnButton = (Button) view.findViewById(R.id.item_order_handler_turn);
                        avh.defeatedButton = (Button) view.findViewById(R.id.item_order_handler_defeated);
                    }
                    avh.confirmButton.setOnClickListener(listener);
                    avh.turnButton.setOnClickListener(listener);
                    avh.defeatedButton.setOnClickListener(listener);
                }
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_order_handler, parent, false);
        return new ActionViewHolder(view);
    }

    /**
     * The button fields stay null until their stub is inflated in onBindViewHolder.
     */
    class ActionViewHolder extends RecyclerView.ViewHolder {
        ViewStub receiveStub;
        ViewStub tookStub;
        Button submitButton;
        Button refuseButton;
        Button confirmButton;
        Button turnButton;
        Button defeatedButton;

        public ActionViewHolder(View itemView) {
            super(itemView);
            receiveStub = (ViewStub) itemView.findViewById(R.id.item_order_handler_receive);
            tookStub = (ViewStub) itemView.findViewById(R.id.item_order_handler_took);
        }
    }

    class ActionClickListener implements View.OnClickListener {
        /**
         * Fixed at bind time and not updated if rows move without being bound again.
         */
        int position;

        public ActionClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.item_order_handler_submit:
                    ToastUtils.showToast(context, "接单,当前位置:" + position);
                    break;
                case R.id.item_order_handler_refuse:
                    ToastUtils.showToast(context, "拒单,当前位置:" + position);
                    break;
                case R.id.item_order_handler_confirm:
                    ToastUtils.showToast(context, "揽件,当前位置:" + position);
                    intent = new Intent(context, OrderSingleActivity.class);
                    // The extra under the key "OrderSingleActivity" is 1 for confirm, 2 for turn
                    // and 3 for defeated; submit and refuse only show a toast.
                    intent.putExtra("OrderSingleActivity", 1);
                    context.startActivity(intent);
                    break;
                case R.id.item_order_handler_turn:
                    ToastUtils.showToast(context, "转单,当前位置:" + position);
                    intent = new Intent(context, OrderSingleActivity.class);
                    intent.putExtra("OrderSingleActivity", 2);
                    context.startActivity(intent);
                    break;
                case R.id.item_order_handler_defeated:
                    ToastUtils.showToast(context, "失败,当前位置:" + position);
                    intent = new Intent(context, OrderSingleActivity.class);
                    intent.putExtra("OrderSingleActivity", 3);
                    context.startActivity(intent);
                    break;
            }
        }
    }
}

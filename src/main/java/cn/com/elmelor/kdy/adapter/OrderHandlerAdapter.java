/*
 * Binds order rows of item_order_deal with BaseQuickAdapter, where one type value fixed at
 * construction decides how every row in the list looks. convert casts each holder and item and
 * passes them to bindOrder. bindOrder registers the action buttons and the phone text as
 * child-click targets, then fills the sender, phone, address, weight and time fields. Type 1 shows
 * the receive area and picks a status circle by whether a TransId exists; 2 shows the took area; 4
 * shows only the details; 6 shows a failure reason in place of the weight; 5 reuses the labels for
 * the order id, a fixed status text and the sender name.
 */
package cn.com.elmelor.kdy.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.elmelor.kdy.bean.OrderBean;
import cn.com.elmelor.kdy.bean.holderview.OrderViewHolder;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.view.image.CircleView;
import cn.com.elmelor.kdy.utils.StrUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 下面switch列举中,只是根据不同类型显示不同UI
 */
public class OrderHandlerAdapter extends BaseQuickAdapter {
    private Context context;
    int index = 0;
    /**
     * Chooses the switch branch in bindOrder for every row; only 1, 2, 4, 5 and 6 have branches.
     */
    private int type;
    public OrderHandlerAdapter(Context context, int type) {
        super(R.layout.item_order_deal);
        this.context = context;
        this.type = type;
    }

    // Rows need the OrderViewHolder that convert casts to; the raw superclass names no holder type.
    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        return new OrderViewHolder(view);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        OrderViewHolder holder = (OrderViewHolder) helper;
        OrderBean bean = (OrderBean) item;
        // Kept as a separate protected method so a subclass can change how rows are filled without
        // redoing the casts in convert.
        bindOrder(holder, bean);
    }

    protected void bindOrder(OrderViewHolder holder, OrderBean bean) {
        // BaseQuickAdapter routes clicks on these child views to the adapter's item-child click
        // listener rather than to the row click listener.
        holder.addOnClickListener(R.id.item_order_handler_submit)
                .addOnClickListener(R.id.item_order_handler_refuse)
                .addOnClickListener(R.id.item_order_handler_confirm)
                .addOnClickListener(R.id.item_order_handler_turn)
                .addOnClickListener(R.id.item_order_phone);
        // Cases 6 and 5 read mData at this layout position instead of using bean.
        int i = holder.getLayoutPosition();
        // These containers are stored on the holder; the switch changes their visibility by
        // looking them up again with getView.
        holder.mReceiveStub = (ViewGroup) holder.getView(R.id.item_order_receive);
        holder.mTookStub = (ViewGroup) holder.getView(R.id.item_order_took);
        TextView sender = (TextView) holder.getView(R.id.item_order_sender);
        TextView phone = (TextView) holder.getView(R.id.item_order_phone);
        TextView location = (TextView) holder.getView(R.id.item_order_location);
        TextView weight = (TextView) holder.getView(R.id.item_order_weight);
        TextView time = (TextView) holder.getView(R.id.item_order_time);
        CircleView state = (CircleView) holder.getView(R.id.item_order_state);
        // All rows share one type, so each branch shows or hides the same views on every row, and
        // a recycled holder never keeps visibility set by a different branch.
        switch (type) {
            //接单
            case 1:
                holder.getView(R.id.id_line).setVisibility(View.VISIBLE);
                holder.getView(R.id.item_order_receive).setVisibility(View.VISIBLE);
                sender.setText(bean.getSendManName());
                phone.setText(bean.getSendPhone());
                // The three address parts are joined with single spaces; for example the parts
                // "A", "B" and "C" give "A B C".
                location.setText(StrUtil.emptyIfNull(bean.getSendAddress()) + " "
                        + StrUtil.emptyIfNull(bean.getSendStreet()) + " "
                        + StrUtil.emptyIfNull(bean.getSendAddressRemark()));
                // The unit is appended as text, so a weight of 3 is shown as "3kg".
                weight.setText(bean.getGoodsWeight() + "kg");
                // Only the receive case shows the creation time; the other branches show the
                // update time.
                time.setText(bean.getCreateTime().toString());
                // The circle type depends only on whether TransId is empty.
                state.setCircleType(StrUtil.isEmpty(bean.getTransId()) ? 12 : 9);
                break;
            //已领
            case 2:
                holder.getView(R.id.id_line).setVisibility(View.VISIBLE);
                holder.getView(R.id.item_order_took).setVisibility(View.VISIBLE);
                sender.setText(bean.getSendManName());
                phone.setText(bean.getSendPhone());
                location.setText(StrUtil.emptyIfNull(bean.getSendAddress()) + " "
                        + StrUtil.emptyIfNull(bean.getSendStreet()) + " "
                        + StrUtil.emptyIfNull(bean.getSendAddressRemark()));
                weight.setText(bean.getGoodsWeight() + "kg");
                time.setText(bean.getUpdateTime().toString());
                state.setVisibility(View.GONE);
                break;
            //已揽
            case 4:
                sender.setText(bean.getSendManName());
                phone.setText(bean.getSendPhone());
                location.setText(StrUtil.emptyIfNull(bean.getSendAddress()) + " "
                        + StrUtil.emptyIfNull(bean.getSendStreet()) + " "
                        + StrUtil.emptyIfNull(bean.getSendAddressRemark()));
                weight.setText(bean.getGoodsWeight() + "kg");
                time.setText(bean.getUpdateTime().toString());
                state.setVisibility(View.GONE);
                break;
            //失败
            case 6:
                // Unlike case 4, this branch also shows the divider and the reason block.
                holder.getView(R.id.id_line).setVisibility(View.VISIBLE);
                LinearLayout reason = (LinearLayout) holder.getView(R.id.id_reason_ll);
                reason.setVisibility(View.VISIBLE);
                sender.setText(bean.getSendManName());
                phone.setText(bean.getSendPhone());
                location.setText(StrUtil.emptyIfNull(bean.getSendAddress()) + " "
                        + StrUtil.emptyIfNull(bean.getSendStreet()) + " "
                        + StrUtil.emptyIfNull(bean.getSendAddressRemark()));
                time.setText(bean.getUpdateTime().toString());
                // In a failed order, both the weight label and the weight value are hidden and the
                // reason text is shown instead.
                TextView itemWeightLable = (TextView) holder.getView(R.id.item_order_weight_lable);
                itemWeightLable.setVisibility(View.GONE);
                TextView orderReason = (TextView) holder.getView(R.id.id_order_reason);
                orderReason.setText(((OrderBean) mData.get(i)).getOrderRemark2());
                weight.setVisibility(View.GONE);
                break;
            //已完成
            case 5:
                TextView senderLabel = (TextView) holder.getView(R.id.item_order_sender_label);
                TextView phoneLabel = (TextView) holder.getView(R.id.item_order_phone_label);
                String tracenumber = ((OrderBean) mData.get(i)).getOrderId();
                // The sender label row is reused to show the order id in blue, and the sender name
                // moves to the weight label below.
                senderLabel.setText(tracenumber);
                senderLabel.setTextColor(ContextCompat.getColor(context, R.color.dodgerblue));
                sender.setVisibility(View.GONE);
                phoneLabel.setText("已完成");
                phoneLabel.setTextColor(ContextCompat.getColor(context, R.color.took_defeated));
                // INVISIBLE keeps the phone's space in the layout, while GONE on the sender
                // removes its space.
                phone.setVisibility(View.INVISIBLE);
                // The whole address block is hidden for completed orders.
                holder.getView(R.id.id_address_rl).setVisibility(View.GONE);
                TextView weightlabel = (TextView) holder.getView(R.id.item_order_weight_lable);
                String name = ((OrderBean) mData.get(i)).getSendManName();
                weightlabel.setText(name);
                weight.setVisibility(View.GONE);
                time.setText(bean.getUpdateTime().toString());
                state.setVisibility(View.GONE);
                break;
            // Other types leave the row as inflated, but the child-click registration above still
            // applies.
            default:
                break;
        }
    }


}

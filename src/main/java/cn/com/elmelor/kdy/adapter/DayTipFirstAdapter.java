/*
 * Shows a list of NameAndValue entries as rows of an icon and a label, each inflated from
 * item_daytip. The list is supplied through setItems, which replaces it and redraws every row.
 * Each entry's content string is parsed as an integer and used as the drawable resource id for the
 * icon, and its name fills the label. A tap on a row is passed to the listener given to
 * setOnItemClickListener, together with the row's layout position, and is ignored when no listener
 * is set.
 */
package cn.com.elmelor.kdy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elmelor.kdy.bean.NameAndValue;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.task.OnItemClickListener2;

import java.util.List;

public class DayTipFirstAdapter extends RecyclerView.Adapter{

    private Context context;
    private OnItemClickListener2 itemClickListener;
    /**
     * Stays null until setItems is called, so setItems must run before the adapter is attached, or
     * getItemCount throws.
     */
    private List<NameAndValue> items;

    public DayTipFirstAdapter(Context context) {
        super();
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener2 listener) {
        itemClickListener = listener;
    }
    public void setItems(List<NameAndValue> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NameAndValue item = items.get(position);
        DayTipViewHolder dthv = (DayTipViewHolder)holder;
        // The content must be a drawable resource id written in decimal; any other text makes
        // parseInt throw NumberFormatException.
        dthv.icon.setImageResource(Integer.parseInt(item.getContent()));
        dthv.label.setText(item.getName());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_daytip, parent, false);
        return new DayTipViewHolder(view);
    }

    class DayTipViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView icon;
        public TextView label;
        public DayTipViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView)itemView.findViewById(R.id.id_daytip_img);
            label = (TextView) itemView.findViewById(R.id.id_daytip_txt);
            itemView.setOnClickListener(this);
        }
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // The layout position is the row's place as currently drawn, which can lag the
                // data while an update is pending.
                itemClickListener.onItemClick(v, getLayoutPosition());
            }
        }
    }
}

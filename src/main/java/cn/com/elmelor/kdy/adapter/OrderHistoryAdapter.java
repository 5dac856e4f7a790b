/*
 * Shows a history of orders in which only the first row for each year-month value displays a month
 * header. The constructor and setOrders both rebuild a position-to-month index over the current
 * list, and getView reads that index while binding each recycled row. Each row's views are found
 * once by xUtils injection into a holder kept in the view tag. Row taps go to an optional listener
 * together with the row position.
 */
package cn.com.elmelor.kdy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.elmelor.kdy.bean.OrderHistoryBean;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.task.OnItemClickListener2;
import cn.com.elmelor.kdy.ui.view.image.CircleView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 历史订单适配器
 */
public class OrderHistoryAdapter extends BaseAdapter {
    private OnItemClickListener2 listener;
    private Context context;
    private List<OrderHistoryBean> orders;

    private LayoutInflater inflater;

    /**
     * Keys are list positions and values are year-month strings. A key exists only at the first
     * position where its month appears anywhere in the list.
     */
    private LinkedHashMap<Integer, String> yearMonthIndex;

    public OrderHistoryAdapter(Context context, List<OrderHistoryBean> orders) {
        this.context = context;
        this.orders = orders;
        this.inflater = LayoutInflater.from(context);
        // The index is built here from the list given, so the list must be non-null.
        buildMonthIndex();
    }

    //记录每个年月第一次出现的位置
    private void buildMonthIndex() {
        yearMonthIndex = new LinkedHashMap<>();
        // containsValue checks every month recorded so far, so a month that comes back later gets
        // no second header, even after other months. For months [A, A, B, A] the map becomes {0:A,
        // 2:B}.
        for (int i = 0; i < orders.size(); i++) {
            OrderHistoryBean order = orders.get(i);
            //检查值是否存在
            if (!yearMonthIndex.containsValue(order.getYearMonth())) {
                yearMonthIndex.put(i, order.getYearMonth());
            }
        }


    }

    public void setListener(OnItemClickListener2 listener) {
        this.listener = listener;
    }

    /**
     * 设置订单信息
     *
     * @param orders
     */
    public void setOrders(List<OrderHistoryBean> orders) {
        this.orders = orders;
        // The index is rebuilt before notifyDataSetChanged, so the redraw that follows reads
        // headers that match the new list.
        buildMonthIndex();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {



        OrderHistoryHolder holder;
        if (view == null) {
            holder = new OrderHistoryHolder();
            view = inflater.inflate(R.layout.item_order_history, null);
            ViewUtils.inject(holder, view);
            view.setTag(holder);
        } else {
            holder = (OrderHistoryHolder) view.getTag();
        }

        OrderHistoryBean bean = orders.get(position);
        //这里是控件显示功能
        //1.判断是否有年月这个值
        String yearMonth = yearMonthIndex.get(position);//这里非null的时候设置否则隐藏
        // A null lookup means this position is not the first of its month, and the header is
        // hidden with GONE so it takes no space. Both branches set visibility because a recycled
        // row may still show a header from its earlier position.
        if (yearMonth != null) {
            holder.monthHeaderText.setVisibility(View.VISIBLE);
            holder.monthHeaderText.setText(bean.getYearMonth());
        } else {
            holder.monthHeaderText.setVisibility(View.GONE);
        }
        holder.stateView.setCircleColor(bean.getScanType(), bean.getIsupload());
        holder.billCodeText.setText(bean.getBillCode());
        holder.dayText.setText(bean.getWeek() + "\n" + bean.getMonthDay());
        holder.remarkText.setText(bean.getRemark());
        holder.timeText.setText(bean.getTime());
        // The handler is replaced on every bind, so it always carries the row's latest position.
        // The listener field is read at click time, so a listener set after binding still gets the
        // click.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(view, position);
                }
            }
        });
        return view;
    }

    class OrderHistoryHolder {
        @ViewInject(R.id.item_order_history_date)
        TextView monthHeaderText;
        @ViewInject(R.id.item_order_history_calendar)
        TextView dayText;
        @ViewInject(R.id.item_order_history_time)
        TextView timeText;
        @ViewInject(R.id.item_order_history_number)
        TextView billCodeText;
        @ViewInject(R.id.item_order_history_remark)
        TextView remarkText;
        @ViewInject(R.id.item_order_history_state)
        CircleView stateView;
    }
}

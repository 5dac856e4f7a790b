/*
 * Lists OrderListBean entries in rows inflated from item_order_centre through the data-binding
 * base adapter. Each bean is handed to the row's generated binding, which leaves all field display
 * to the layout. Whole-row clicks go through the base holder to the base adapter's item click
 * listener.
 */
package cn.com.elmelor.kdy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.com.elmelor.kdy.OrderCentreItemBinding;
import cn.com.elmelor.kdy.bean.OrderListBean;
import cn.com.elmelor.kdy.huisen.R;

import java.util.List;

public class OrderCentreAdapter extends RecyclerAdapter{

    public OrderCentreAdapter(Context context, List<OrderListBean> items) {
        super(context, items, R.layout.item_order_centre);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view) {
        return new OrderCentreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OrderCentreViewHolder orderCentreViewHolder = (OrderCentreViewHolder)holder;
        OrderCentreItemBinding orderCentreItemBinding = (OrderCentreItemBinding)orderCentreViewHolder.getBinding();
        OrderListBean item = (OrderListBean)getItem(position);
        // This relies on item_order_centre being a data-binding layout, since the base class sets
        // the binding only when DataBindingUtil inflation succeeds.
        orderCentreItemBinding.setOrderListBean(item);
    }
    class OrderCentreViewHolder extends RecyclerAdapter.BindingViewHolder{
        public OrderCentreViewHolder(View itemView) {
            super(itemView);
        }
    }
}

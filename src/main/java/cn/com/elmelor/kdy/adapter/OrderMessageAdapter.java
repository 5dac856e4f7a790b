/*
 * Lists LuDanInfo orders as cards showing bill code, a fixed source label, sender name, phone and
 * company, receiver address and a relative creation time. Rows are recycled through an
 * OrderViewHolder2 kept in the view tag, and bindView copies one order into a holder. Row taps and
 * call-icon taps go to the OrderActionListener given at construction. A row tap passes the whole
 * order, while a call-icon tap passes only the sender phone. setOrders swaps the backing list and
 * redraws.
 */
package cn.com.elmelor.kdy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elmelor.kdy.db.LuDanInfo;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.view.image.CircleView;
import cn.com.elmelor.kdy.utils.StrUtil;
import cn.com.elmelor.kdy.utils.TimeUtils;

import java.util.List;

public class OrderMessageAdapter extends BaseAdapter {
    private List<LuDanInfo> orders;
    private Context context;
    private OrderActionListener listener;
    public OrderMessageAdapter(Context context,List<LuDanInfo> orders,OrderActionListener listener) {
        this.orders = orders;
        this.context=context;
        this.listener=listener;
    }

    /**
     * Each text goes through StrUtil.emptyIfNull, so missing values show as blank. An exception at
     * any step, for example while parsing the opt time, stops binding at that point and clears
     * only the time text.
     */
    private void bindView(LuDanInfo info,OrderViewHolder2 holder){
        try{
            holder.orderNumberView.setText("运单编号："+ StrUtil.emptyIfNull(info.getBillCode()));
            // The source label is the same constant text for every order and is not read from
            // info.
            holder.orderFromTypeView.setText("订单来源：微信会员");
            holder.userNameView.setText(StrUtil.emptyIfNull(info.getSenderName()));
            holder.userPhoneView.setText(StrUtil.emptyIfNull(info.getSenderPhone()));
            holder.companyNameView.setText(StrUtil.emptyIfNull(info.getSenderCompany()));
            holder.receiveAddressView.setText(StrUtil.emptyIfNull(info.getReceiverAddress()));
            // The opt time is parsed with TimeUtils.parseDateTime and then shown through
            // TimeUtils.formatRelativeTime.
            holder.createTimeView.setText(TimeUtils.formatRelativeTime(TimeUtils.parseDateTime(StrUtil.emptyIfNull(info.getOptTime()))));
        }catch (Exception e){
            holder.createTimeView.setText("");
        }

    }

    public void setOrders(List<LuDanInfo> orders){
        this.orders=orders;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return  orders.size();
    }

    @Override
    public Object getItem(int i) {
        return orders.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        OrderViewHolder2 holder=null;
        if(view==null){
            view= LayoutInflater.from(context).inflate(R.layout.item_order_message,null);
            holder=new OrderViewHolder2(view);
            view.setTag(holder);
        }else{
            holder=(OrderViewHolder2) view.getTag();
        }
        bindView(orders.get(i),holder);

        // Both handlers are set again on each bind and look up orders.get(i) at click time, so
        // they act on whatever list is current when the tap happens.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view,orders.get(i));
            }
        });
        holder.callImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The phone is passed as stored, without the emptyIfNull treatment used for
                // display.
                listener.onCallPhone(orders.get(i).getSenderPhone());
            }
        });
        return view;
    }


    public class OrderViewHolder2{
        private TextView orderNumberView;
        private TextView orderFromTypeView;
        private TextView userNameView;
        private TextView userPhoneView;
        private TextView createTimeView;
        private TextView companyNameView;
        private TextView receiveAddressView;
        private CircleView stateCircleView;
        private ImageView callImageView;
        /**
         * Only this adapter can create holders, and all view lookups run once per inflated row.
         * The circle type is set here once and never changes per order.
         */
        private OrderViewHolder2(View view){
            orderNumberView=view.findViewById(R.id.order_number);
            orderFromTypeView=view.findViewById(R.id.order_from_type);
            userNameView=view.findViewById(R.id.user_name);
            userPhoneView=view.findViewById(R.id.user_phone);
            createTimeView=view.findViewById(R.id.create_time);
            companyNameView=view.findViewById(R.id.company_name);
            receiveAddressView=view.findViewById(R.id.order_receive_adddress);
            stateCircleView=view.findViewById(R.id.id_order_state_sender);
            callImageView=view.findViewById(R.id.user_call);
            stateCircleView.setCircleType(21);
        }


    }

    /**
     * Receives row taps with the tapped view and its order, and call-icon taps with that order's
     * sender phone.
     */
    public interface OrderActionListener{
        void onClick(View view,LuDanInfo bean);
        void onCallPhone(String phone);
    }
}

/*
 * Fills an order list in which each row shows order number, source, sender name, phone and
 * company, relative creation time and receiver address, and has a call button. getView inflates or
 * reuses a row and takes its holder from the view tag. It binds the order through bindOrderItem,
 * then reattaches a row click handler and a call handler, and both forward to the
 * OnOrderActionListener given at construction. Text goes through StrUtil.emptyIfNull, so a null
 * bean field shows as blank text or as a bare label prefix.
 */
package cn.com.elmelor.kdy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elmelor.kdy.bean.MyOrderItemBean;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.view.image.CircleView;
import cn.com.elmelor.kdy.utils.StrUtil;
import cn.com.elmelor.kdy.utils.TimeUtils;

import java.util.List;

/**
 * 订单信息列表的适配器
 */
public class OrderMessageAdapter2 extends BaseAdapter {
    /**
     * 上下文
     */
    private Context context;
    /**
     * 订单集合
     */
    private List<MyOrderItemBean> orders;
    /**
     * This must be non-null, because both click handlers call it without a null check.
     */
    private OnOrderActionListener listener;

    public OrderMessageAdapter2(Context context, List<MyOrderItemBean> orders, OnOrderActionListener listener) {
        //首先初始化订单数据集合
        this.orders = orders;
        //保存上下文对象
        this.context = context;
        //设置监听器
        this.listener = listener;

    }
    /**
     * 绑定订单数据
     *
     * @param order  订单数据
     * @param holder 订单holder
     */
    private void bindOrderItem(MyOrderItemBean order, OrderMessageHolder holder) {
        //设置单号
        try {
            holder.orderNumberView.setText("订单编号：" + StrUtil.emptyIfNull(order.getOrderCode()));
            //设置订单来源
            holder.orderSourceView.setText("订单来源：" + StrUtil.emptyIfNull(order.getDataFrom()));
            //设置寄件人姓名
            holder.userNameView.setText(StrUtil.emptyIfNull(order.getSendMan()));
            //设置用户电话
            holder.userPhoneView.setText(StrUtil.emptyIfNull(order.getSendManPhone()));
            //设置公司名
            holder.companyNameView.setText(StrUtil.emptyIfNull(order.getSendManCompany()));
            //设置创建时间
            try {
                // The creation date string is parsed and then turned into relative text. If either
                // step throws, the inner catch blanks only this field and binding goes on to the
                // address.
                holder.createTimeView.setText(TimeUtils.formatRelativeTime(TimeUtils.parseDateTime(StrUtil.emptyIfNull(order.getCreate_date()))));
            } catch (Exception e) {
                holder.createTimeView.setText("");
            }
            //设置接件人地址
            holder.receiveAddressView.setText(StrUtil.emptyIfNull(order.getAcceptManAddress()));
        }catch (Exception e){

        }

    }


    /**
     * The new list replaces the old one by reference and must be non-null, since getCount calls
     * size on it.
     */
    public void setOrders(List<MyOrderItemBean> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return orders.size();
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
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        // The holder caches the findViewById lookups, so a recycled row only has its text rebound
        // and its views are not looked up again.
        OrderMessageHolder holder;
        View view;
        //首先获取holder对象
        if (convertView == null) {
            //设置view对象
            view = LayoutInflater.from(context).inflate(R.layout.item_order_message, null);
            //创建holder对象
            holder = new OrderMessageHolder(view);
            //设置tag标签
            view.setTag(holder);

        } else {
            //获取holder对象
            holder = (OrderMessageHolder) convertView.getTag();
            view = convertView;


        }
        //绑定数据
        bindOrderItem(orders.get(position), holder);

        //设置item的单击事件
        view.setOnClickListener(new View.OnClickListener() {
            // The order is looked up by position at click time, and the row view, the order and
            // its position are passed to the listener.
            @Override
            public void onClick(View view) {
                listener.onClick(view, orders.get(position), position);

            }
        });

        //设置用户联系电话按钮的监听
        holder.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the sender's phone number is passed on, and the listener decides what to do
                // with it.
                listener.onPhoneCall(orders.get(position).getSendManPhone());

            }
        });

        return view;
    }


    /**
     * 这个类用来代替缓存对象holder
     */
    public class OrderMessageHolder {
        /**
         * 订单单号文本
         */
        private TextView orderNumberView;
        /**
         * 订单来源
         */
        private TextView orderSourceView;
        /**
         * 用户名
         */
        private TextView userNameView;
        /**
         * 用户电话
         */
        private TextView userPhoneView;
        /**
         * 订单创建时间
         */
        private TextView createTimeView;
        /**
         * 公司名称
         */
        private TextView companyNameView;
        /**
         * 接件人地址
         */
        private TextView receiveAddressView;
        /**
         * 状态
         */
        private CircleView stateView;
        /**
         * 联系用户电话
         */
        private ImageView callButton;

        /*
         * 这个是构造器
         */
        private OrderMessageHolder(View view) {
            //订单编号标签
            orderNumberView = (TextView) view.findViewById(R.id.order_number);
            //订单来源
            orderSourceView = (TextView) view.findViewById(R.id.order_from_type);
            //用户名称
            userNameView = (TextView) view.findViewById(R.id.user_name);
            //用户电话
            userPhoneView = (TextView) view.findViewById(R.id.user_phone);
            //订单创建时间
            createTimeView = (TextView) view.findViewById(R.id.create_time);
            //公司名称
            companyNameView = (TextView) view.findViewById(R.id.company_name);
            //接收人地址
            receiveAddressView = (TextView) view.findViewById(R.id.order_receive_adddress);
            //状态
            stateView = (CircleView) view.findViewById(R.id.id_order_state_sender);
            //联系用户
            callButton = (ImageView) view.findViewById(R.id.user_call);
            // The circle type is set once when the holder is built and never per order, so every
            // row uses the same type.
            stateView.setCircleType(21);
        }
    }


    /**
     * The hosting screen implements these callbacks to react to a row tap or to a press of a row's
     * call button.
     */
    public interface OnOrderActionListener {
        /**
         * 打电话按钮的监听
         *
         * @param phoneNumber
         */
        void onPhoneCall(String phoneNumber);
        /**
         * item点击监听
         *
         * @param view     订单视图
         * @param order    订单数据
         * @param position 位置
         */
        void onClick(View view, MyOrderItemBean order, int position);

    }
}

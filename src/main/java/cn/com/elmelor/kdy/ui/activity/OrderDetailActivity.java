/*
 * Shows one order's details as label and value rows. initData sets the title and attaches an empty
 * list adapter, then loadOrder posts the order id to the order detail URL. On reply status 1 the
 * data becomes an OrderBean, which buildItems turns into rows for the adapter. The progress dialog
 * opened before the request is closed on every outcome.
 */
package cn.com.elmelor.kdy.ui.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.elmelor.kdy.adapter.NameValueAdapter;
import cn.com.elmelor.kdy.base.BaseActivity;
import cn.com.elmelor.kdy.bean.NameAndValue;
import cn.com.elmelor.kdy.bean.OrderBean;
import cn.com.elmelor.kdy.bean.json.BaseOther;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.utils.DataSyncUtils;
import cn.com.elmelor.kdy.utils.StrUtil;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情: loads the order given by the "orderId" extra and lists its fields. Read only, so it
 * returns no result.
 */
public class OrderDetailActivity extends BaseActivity {

    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView titleView;
    @ViewInject(R.id.id_order_detail_list)
    private ListView listView;

    /**
     * Created in initData before the request starts, so the success callback always has an adapter
     * to fill.
     */
    private NameValueAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_detail;
    }

    @Override
    public void initData() {
        titleView.setText("订单详情");
        adapter = new NameValueAdapter(this);
        listView.setAdapter(adapter);
        loadOrder();
    }

    @Override
    @OnClick(R.id.id_actionbar_theme1_break)
    public void setViewOnClickListen(View view) {
        switch (view.getId()) {
            case R.id.id_actionbar_theme1_break:
                finish();
                break;
        }
    }

    /**
     * 加载订单详情, with the same request as the pickup form.
     */
    private void loadOrder() {
        String orderId = getIntent().getStringExtra("orderId");
        // The order id comes only from the extra; if the extra is absent, getStringExtra gives
        // null.
        RequestParams params = DataSyncUtils.newParams().add("plat", "android")
                .add("orderId", orderId)
                .conversionParams4();
        showProgressDialog(true);
        sendRequest(HttpRequest.HttpMethod.POST, ApiUrls.queryOrderDetailUrl,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtils.e("网络异常");
                        // A network failure only logs and closes the dialog, leaving the list
                        // unchanged.
                        dismissProgressDialog();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            String mResult = responseInfo.result;
                            LogUtils.i("mResult= " + mResult);
                            BaseOther baseOther = JSON.parseObject(mResult, BaseOther.class);
                            // Status 1 is the only success; any other status keeps the current
                            // rows and shows the server message only when it is non-empty.
                            if (baseOther.getStatus() == 1) {
                                // The data field is parsed a second time, this time into an
                                // OrderBean.
                                OrderBean orderBean = JSON.parseObject(baseOther.getData(), OrderBean.class);
                                // buildItems runs inside the try, so an error thrown there also
                                // reaches the catch below.
                                adapter.setItems(buildItems(orderBean));
                            } else if (!StrUtil.isEmpty(baseOther.getMsg())) {
                                showToast(baseOther.getMsg());
                            }
                        } catch (Exception e) {
                            LogUtils.e("数据解析异常");
                            showToast("数据解析异常");
                        }
                        // Placed after the try so the dialog closes alike on success, on a refusal
                        // status and on a parse error.
                        dismissProgressDialog();
                    }
                });
    }

    /**
     * Builds the rows in display order from a non-null OrderBean; most values are passed as they
     * are, so a null field gives a row with a null value.
     */
    private List<NameAndValue> buildItems(OrderBean orderBean) {
        List<NameAndValue> items = new ArrayList<>();
        items.add(new NameAndValue("订单编号", orderBean.getOrderId()));
        // The status array is offset by one: status -1 is entry 0.
        String[] states = getResources().getStringArray(R.array.order_state_txt);
        // For example, status 0 reads entry 1 and status -1 reads entry 0; a status below -1 or
        // past the array's end throws ArrayIndexOutOfBoundsException, which onSuccess catches as a
        // parse error.
        items.add(new NameAndValue("订单状态", states[orderBean.getOrderStatus() + 1]));
        items.add(new NameAndValue("下单时间", orderBean.getCreateTime()));
        items.add(new NameAndValue("更新时间", orderBean.getUpdateTime()));
        items.add(new NameAndValue("寄件人", orderBean.getSendManName()));
        items.add(new NameAndValue("寄件人电话", orderBean.getSendPhone()));
        // Sender address and street are joined by a single space.
        items.add(new NameAndValue("寄件地址", StrUtil.emptyIfNull(orderBean.getSendAddress()) + " "
                + StrUtil.emptyIfNull(orderBean.getSendStreet())));
        items.add(new NameAndValue("收件人", orderBean.getReceiveName()));
        items.add(new NameAndValue("收件人电话", orderBean.getReceivePhone()));
        items.add(new NameAndValue("收件地址", StrUtil.emptyIfNull(orderBean.getReceiveAddress()) + " "
                + StrUtil.emptyIfNull(orderBean.getReceiveStreet())));
        items.add(new NameAndValue("物品名称", orderBean.getGoodsName()));
        // A null weight shows as empty text rather than the string null that concatenation would
        // give.
        items.add(new NameAndValue("重量(kg)", orderBean.getGoodsWeight() == null ? "" : orderBean.getGoodsWeight() + ""));
        items.add(new NameAndValue("件数", orderBean.getGoodsNums() + ""));
        items.add(new NameAndValue("备注", orderBean.getOrderRemark()));
        // The refusal reason, as the refused list shows it.
        if (!StrUtil.isEmpty(orderBean.getOrderRemark2())) {
            items.add(new NameAndValue("原因", orderBean.getOrderRemark2()));
        }
        return items;
    }
}

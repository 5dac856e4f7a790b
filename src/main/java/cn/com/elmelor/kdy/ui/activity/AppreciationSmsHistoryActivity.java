/*
 * Lists the user's SMS purchase history. initData binds an empty historyList to HistoryAdapter and
 * calls loadHistory. loadHistory posts the stored username, replaces the list with the server's
 * data array and then calls refreshPageState. refreshPageState switches pageView between its
 * failure view and the list content. Each row shows the order fields, with the fee scaled by 0.01
 * for display.
 */
package cn.com.elmelor.kdy.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.elmelor.kdy.base.BaseActivity;
import cn.com.elmelor.kdy.bean.SMSHistoryBean;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.utils.http.RequestPageAnimation;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnodex.lib.adapter.BaseListAdapter;
import com.melnodex.lib.util.PrefsHelper;
import com.lidroid.xutils.ViewUtils;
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
 * 短信购买历史记录
 */
public class AppreciationSmsHistoryActivity extends BaseActivity {

    @ViewInject(R.id.id_actionbar_theme1_title) // 标题
    private TextView titleView;
    @ViewInject(R.id.id_appreciation_sms_history_page) // 全部页面
    private RequestPageAnimation pageView;
    @ViewInject(R.id.id_appreciation_sms_history_listview) // 历史列表
    private ListView listView;

    /**
     * Starts as an empty list; loadHistory replaces it with the parsed server data, and
     * refreshPageState reads it to pick the page state.
     */
    private List<SMSHistoryBean> historyList;
    private HistoryAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_appreciation_sms_history;
    }

    @Override
    public void initData() {
        titleView.setText("");
        historyList = new ArrayList<>();
        adapter = new HistoryAdapter(this);
        listView.setAdapter(adapter);
        adapter.setItems(historyList);
        loadHistory();
    }

    /** 加载充值历史数据 */
    private void loadHistory() {
        String userName = PrefsHelper.getString(
                AppreciationSmsHistoryActivity.this,
                "username");
        RequestParams params = new RequestParams();
        // 2.1添加请求参数
        params.addBodyParameter("", userName);
        // The progress dialog is dismissed on success, parse error, network failure and cancel.
        showProgressDialog(true);
        sendRequest(
                HttpRequest.HttpMethod.POST,
                ApiUrls.msgListAllUrl,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String httpResult = responseInfo.result;
                        JSONObject jsonObject ;
                        LogUtils.d("httpUtils>>>" + httpResult);
                        try {
                            jsonObject = JSON.parseObject(httpResult);
                            // A status other than "1" keeps the previous list and shows a toast;
                            // with the initial empty list the page then shows its failure view.
                            if ("1".equals(jsonObject.getString("status"))) {
                                if (jsonObject.containsKey("data")) {
                                    String data = jsonObject.getString("data");
                                    // The list field and the adapter are both pointed at the new
                                    // list, so refreshPageState sees the same rows the adapter
                                    // shows.
                                    historyList = (ArrayList<SMSHistoryBean>) JSONArray.parseArray(data, SMSHistoryBean.class);
                                    adapter.setItems(historyList);
                                }
                            } else {
                                showToast("");
                            }
                            dismissProgressDialog();
                            // Runs after any parsed status, so an empty or missing data array also
                            // ends in the failure view.
                            refreshPageState(); // 刷新
                        } catch (Exception e) {
                            // A parse error dismisses the dialog but leaves the page state
                            // unchanged.
                            dismissProgressDialog();
                            showToast("");
                            LogUtils.e("");
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String ss) {
                        // A network failure does not call refreshPageState, so pageView keeps
                        // whatever state it had.
                        dismissProgressDialog();
                        LogUtils.e("");
                        showToast(R.string.link_network_failure);
                    }

                    @Override
                    public void onCancelled() {
                        super.onCancelled();
                        dismissProgressDialog();
                        refreshPageState();
                    }
                });
    }

    /** 刷新加载状态 */
    public void refreshPageState() {
        // A null or empty list shows the failure view; otherwise the page's extra children are
        // hidden and the content is shown.
        if (historyList == null || historyList.size() == 0) {
            pageView.showFailure();// 没有数据 显示错误btn
        } else {
            pageView.hideIntentChildren();
            pageView.showContent();
        }
    }

    @Override
    @OnClick({ R.id.id_actionbar_theme1_break }) // 返回
    public void setViewOnClickListen(View view) {
        // Only the back button is handled; it closes the screen.
        switch (view.getId()) {
            case R.id.id_actionbar_theme1_break: // 返回
                finish();
                break;
        }
    }

    public class HistoryAdapter extends BaseListAdapter {

        public HistoryAdapter(Context context) {
            super(context);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup vg) {
            // Rows reuse recycled views through a tag-held holder bound once by ViewUtils.inject.
            HistoryItemHolder h;
            if (convertView == null) {
                h = new HistoryItemHolder();
                LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = li.inflate(R.layout.item_appreciation_sms_history, null);
                ViewUtils.inject(h, convertView);
                convertView.setTag(h);
            } else {
                h = (HistoryItemHolder) convertView.getTag();
            }
            SMSHistoryBean bean = (SMSHistoryBean) items.get(position);
            // totalFee is parsed as a number and multiplied by 0.01, so 1500 shows as 15.0; text
            // that isn't a number makes Double.valueOf throw.
            Double aDouble = Double.valueOf(bean.getTotalFee()) * 0.01;
            h.orderNumView.setText(bean.getOrderNum());
            h.updateTimeView.setText("  " + bean.getUpdateTime());
            h.totalFeeView.setText("" + aDouble + "");
            h.msgCountsView.setText("" + bean.getMsgCounts());
            // paySuccess equal to "1" picks the first label and any other value the second;
            // feeType equal to "alipay" does the same on the next line.
            h.paySuccessView.setText("1".equals(bean.getPaySuccess()) ? "" : "");
            h.feeTypeView.setText("alipay".equals(bean.getFeeType()) ? "" : "");
            h.payPlatView.setText(bean.getPayPlat());
            return convertView;
        }


        /**
         * Each field matches one order attribute and is bound by ViewUtils.inject when the row is
         * first inflated.
         */
        public final class HistoryItemHolder {
            /* 交易订单号 */
            @ViewInject(R.id.id_sms_history_orderNum)
            private TextView orderNumView;
            /* 最新一次支付时间 */
            @ViewInject(R.id.id_sms_history_updateTime)
            private TextView updateTimeView;
            /* 支付短信钱数 */
            @ViewInject(R.id.id_sms_history_totalFee)
            private TextView totalFeeView;
            /* 交易短信条数 */
            @ViewInject(R.id.id_sms_history_msgCounts)
            private TextView msgCountsView;
            /* 最新一次支付状态 */
            @ViewInject(R.id.id_sms_history_paySuccess)
            private TextView paySuccessView;
            /* 支付短信类型 */
            @ViewInject(R.id.id_sms_history_feeType)
            private TextView feeTypeView;
            /* 支付短信平台 */
            @ViewInject(R.id.id_sms_history_payPlat)
            private TextView payPlatView;
        }

    }
}

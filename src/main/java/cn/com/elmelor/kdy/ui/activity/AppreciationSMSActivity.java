/*
 * Shows the SMS top-up packages in a grid and lets the user pay for one through WeChat Pay or
 * Alipay. initData binds the adapter to smsList and starts loadSmsList. onResume calls
 * loadUserInfo each time the screen returns, which fills userDetail and the remaining-count view.
 * Tapping a cell opens a two-choice dialog whose index picks payWeChat or payAlipay; both fetch
 * order data from the server by GET and hand it to the matching payment SDK. The Alipay result
 * comes back from a worker thread through payHandler, and the more-menu needs userDetail before it
 * can open the password screen.
 */
package cn.com.elmelor.kdy.ui.activity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.elmelor.kdy.base.BaseActivity;
import cn.com.elmelor.kdy.bean.AppreciationSMSbean;
import cn.com.elmelor.kdy.bean.SMSUserDatilBean;
import cn.com.elmelor.kdy.bean.json.BaseOther;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.task.pay.PayResult;
import cn.com.elmelor.kdy.ui.view.picker.SuggestPopupWindow;
import cn.com.elmelor.kdy.utils.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.melnodex.lib.adapter.BaseListAdapter;
import com.melnodex.lib.util.DensityUtils;
import com.melnodex.lib.util.DialogUtils;
import com.melnodex.lib.util.PrefsHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 感恩短信充值
 */
public class AppreciationSMSActivity extends BaseActivity {

    @ViewInject(R.id.id_actionbar_theme1_title) // 标题
    private TextView titleView;
    @ViewInject(R.id.id_actionbar_theme1_feature) // 更多功能
    private TextView featureView;
    @ViewInject(R.id.id_actionbar_theme1_feature_iv) // 更多功能
    private ImageView featureIconView;
    @ViewInject(R.id.id_user_name) // 用户名称
    private TextView userNameView;
    /**
     * Shows the user's remaining SMS count, written by loadUserInfo; it reads 0 when the parsed
     * detail is null.
     */
    @ViewInject(R.id.id_appreciation_sms_total)
    private TextView totalView;
    @ViewInject(R.id.id_appreciation_sms_gv) // gv
    private GridView gridView;

    /** smsList集合 */
    private List<AppreciationSMSbean> smsList;
    /** adapter */
    private SmsAdapter adapter;
    /** 用户详情 */
    private SMSUserDatilBean userDetail;

    @Override
    public int getLayoutId() {
        return R.layout.activity_appreciation_sms;
    }

    @Override
    public void initData() {
        titleView.setText(R.string.appreciation_sms);
        featureIconView.setVisibility(View.VISIBLE);
        featureIconView.setImageResource(R.mipmap.icon_more);
        featureView.setTextSize(DensityUtils.dip2px(AppreciationSMSActivity.this, 18));

        String userName = PrefsHelper
                .getString(AppreciationSMSActivity.this, "username");
        userNameView.setText("" + userName);

        // The adapter and the grid click listener both read smsList by position, so the two must
        // refer to the same list; loadSmsList later replaces both together to keep them aligned.
        smsList = new ArrayList<AppreciationSMSbean>();
        adapter = new SmsAdapter(this);
        gridView.setAdapter(adapter);
        adapter.setItems(smsList);
        // 加载短信充值项
        loadSmsList();
        // gv 设置监听
        gridView.setOnItemClickListener(itemClickListener);
    }


    /**
     * 弹出更多菜单
     */
    private void showPopupMenu() {
        // The popup is sized from a fixed height and twice the icon's width, and orderTypes gives
        // it three entries.
        int height = 155;
        SuggestPopupWindow popupWindow = new SuggestPopupWindow(this,
                featureIconView, featureIconView.getWidth() * 2, height);
        String[] orderTypes = new String[] { "", "", "" };

        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /**
             * @param menuIndex
             *            菜单序号
             */
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int menuIndex, long id) {
                // Menu index 1 opens the password screen, 2 the purchase history and 3 the expense
                // list; any other index, including 0, only dismisses the popup.
                switch (menuIndex) {
                    case 2: {
                        startActivity(new Intent(AppreciationSMSActivity.this,
                                AppreciationSmsHistoryActivity.class));
                        break;
                    }
                    case 3: {
                        startActivity(new Intent(AppreciationSMSActivity.this,
                                SmsExpenseActivity.class));
                        break;
                    }
                    case 1: {
                        // userDetail is filled asynchronously by loadUserInfo, so until that
                        // answer arrives the password screen can't open and a toast shows the
                        // index instead.
                        if (userDetail == null) {
                            showToast("" + menuIndex);
                        } else {
                            // The phone from the loaded user detail is passed to SetMsgPwdActivity
                            // under its EXTRA_PHONE key.
                            Bundle bundle = new Bundle();
                            bundle.putString(
                                    SetMsgPwdActivity.EXTRA_PHONE,
                                    userDetail.getUsrPhone());
                            startActivity(new Intent(
                                    AppreciationSMSActivity.this,
                                    SetMsgPwdActivity.class).putExtras(bundle));
                        }
                        break;
                    }
                    default:
                        break;
                }
                // The popup is dismissed after every choice, including ones that match no case.
                popupWindow.dismiss();
            }
        });

        popupWindow.show(orderTypes, true);
    }

    @Override
    @OnClick({R.id.id_actionbar_theme1_break,
            R.id.id_actionbar_theme1_feature,
            R.id.id_actionbar_theme1_feature_iv })
    // 返回, 更多
    public void setViewOnClickListen(View view) {
        // Only the back button and the feature icon have cases; a click on the feature text view
        // reaches this method but does nothing.
        switch (view.getId()) {
            case R.id.id_actionbar_theme1_break: // 返回
                onBackPressed();
                finish();
                break;
            case R.id.id_actionbar_theme1_feature_iv: // 更多功能
                showPopupMenu();
                break;
        }
    }

    /**
     * Renders one top-up package per grid cell from the items list given to setItems.
     */
    public class SmsAdapter extends BaseListAdapter {

        public SmsAdapter(Context context) {
            super(context);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup vg) {
            // A cell is inflated only when no recycled view is offered; ViewUtils.inject binds the
            // holder's fields once and the tag carries the holder to later reuses, so getTag must
            // always return a SmsItemHolder.
            SmsItemHolder h;
            if (convertView == null) {
                h = new SmsItemHolder();
                LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = li.inflate(R.layout.item_appreciation_sms, null);
                ViewUtils.inject(h, convertView);
                convertView.setTag(h);
            } else {
                h = (SmsItemHolder) convertView.getTag();
            }
            // A cell shows the package name and its message count; the price in mcMoney is used
            // only when paying.
            AppreciationSMSbean bean = (AppreciationSMSbean) items.get(position);
            h.moneyView.setText(bean.getMcName());
            h.tipView.setText(bean.getMcCounts() + "");
            return convertView;
        }


        /**
         * Keeps the two text views found by ViewUtils.inject so recycled cells skip the lookup.
         */
        public final class SmsItemHolder {
            @ViewInject(R.id.id_appreciation_sms_money) // 钱
            private TextView moneyView;
            @ViewInject(R.id.id_appreciation_sms_tip)
            private TextView tipView;

        }

    }

    /** 监听键。。 */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        // position is final so the dialog callback can later find the chosen package in smsList.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // 弹出选择框
            String[] items = {"", ""};
            // The dialog offers two choices: index 0 pays by WeChat and any other index by Alipay.
            DialogUtils.showItemsDialog(AppreciationSMSActivity.this, items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog is closed before the payment request starts.
                    dialog.cancel();
                    // The amount starts as the package's mcMoney and each unit check may rescale
                    // it: the first match multiplies by 0.01 (500 becomes 5.0) and the second by
                    // 0.1 (50 becomes 5.0). The result is a double turned into text, so it can
                    // carry floating-point digits when sent as totalFee.
                    String total = "" + smsList.get(position).getMcMoney();
                    if ("".equals(smsList.get(position).getUnit())) {
                        total = "" + Double.valueOf(total) * 0.01;
                    }
                    if ("".equals(smsList.get(position).getUnit())
                            || "".equals(smsList.get(position).getUnit())) {
                        total = "" + Double.valueOf(total) * 0.1;
                    }
                    if (which == 0) {
                        payWeChat(total);
                    } else {
                        payAlipay(total);
                    }
                }
            });
        }
    };
    /**
     * Requests a WeChat prepay order for total and, when the server returns a usable order, opens
     * WeChat with the request built from it.
     */
    public void payWeChat(String total) {
        // The API object is created and registered on the first WeChat payment, then reused
        // through the wxApi field.
        if (wxApi == null) {
            // 2、创建一个wx的api对象
            wxApi = WXAPIFactory
                    .createWXAPI(AppreciationSMSActivity.this, "");
            // 3、注册到微信
            wxApi.registerApp("");
        }
        // 判断是否支持支付
        boolean isPaySupported = wxApi.getWXAppSupportAPI() >= 570425345;
        // The installed WeChat must report an API level at or above the constant above; otherwise
        // a toast asks the user to install it and no order is requested.
        if (!isPaySupported) {
            showToast("请安装微信应用！");
            return;
        }
        String userName = PrefsHelper
                .getString(AppreciationSMSActivity.this, "username");
        HttpUtils httpUtils = new HttpUtils();
        // The amount and username are concatenated straight onto the base URL, so the whole
        // request travels in the query and the GET sends no parameters.
        String url = ApiUrls.wxPayOrderInfoUrl
                + "plat=android&totalFee=" + total + "" + userName;
        RequestCallBack<String> callBack = new RequestCallBack<String>() {
            @Override
            public void onStart() {
                LogUtils.i("onStart 启动");
            }
            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("");
                showToast("");
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String httpResult = responseInfo.result;
                JSONObject jsonObject = JSON.parseObject(httpResult);
                // Any status other than the string "1" ends the flow with a toast.
                if (!"1".equals(jsonObject.getString("status"))) { // 状态failed
                    showToast("");
                    return;
                }
                // The raw text is checked for the key before reading the nested object; a success
                // response without it is ignored with no message.
                if (httpResult.contains("orderinfo")) {
                    try {
                        JSONObject data = jsonObject
                                .getJSONObject("orderinfo");
                        // An order object that carries retcode is treated as an error, and its
                        // retmsg is logged and shown instead of paying.
                        if (data == null
                                || data.containsKey("retcode")) {
                            LogUtils.d(""
                                    + data.getString("retmsg"));
                            Toast.makeText(AppreciationSMSActivity.this,
                                    "" + data.getString("retmsg"),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // Every signed field is copied as-is from the server's orderinfo; the
                            // app adds only extData.
                            PayReq req = new PayReq();
                            req.appId = data.getString("appid");
                            req.partnerId = data.getString("partnerid");
                            req.prepayId = data
                                    .getString("prepayid");
                            req.nonceStr = data.getString("noncestr");
                            req.timeStamp = data
                                    .getString("timestamp");
                            req.packageValue = data
                                    .getString("package");
                            req.sign = data.getString("sign");
                            req.extData = "app data";
                            showToast("正常调起微信支付");
                            wxApi.sendReq(req);
                        }
                    } catch (Exception e) {
                        // Any exception while reading the order data is reported by its message
                        // instead of leaving the callback.
                        LogUtils.e(""
                                + e.getMessage());
                        Toast.makeText(AppreciationSMSActivity.this,
                                "" + e.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        httpUtils.send(
                HttpRequest.HttpMethod.GET,
                url, null, callBack);
    }

    /**
     * Shared by all WeChat payments from this screen; null until payWeChat runs for the first
     * time.
     */
    private IWXAPI wxApi;

    /**
     * Fetches an Alipay order string for total in the same URL form as payWeChat and passes it to
     * the Alipay SDK.
     */
    public void payAlipay(String total) { // 支付宝支付
        String userName = PrefsHelper
                .getString(AppreciationSMSActivity.this, "username");
        HttpUtils httpUtils = new HttpUtils();
        String url = ApiUrls.payOrderInfoUrl
                + "plat=android&totalFee=" + total + "" + userName;
        RequestCallBack<String> callBack = new RequestCallBack<String>() {
            @Override
            public void onStart() {
                LogUtils.i("onStart 启动");
            }
            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("");
                showToast("");
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String httpResult = responseInfo.result;
                JSONObject jsonObject = JSON.parseObject(httpResult);
                if (!"1".equals(jsonObject.getString("status"))) { // 状态failed
                    showToast("");
                    return;
                }
                if (httpResult.contains("orderinfo")) {
                    final String orderInfo = jsonObject.getString("orderinfo");
                    // An empty order string stops the flow with a toast, before the SDK is called.
                    if (StrUtil.isEmpty(orderInfo)) {
                        showToast("");
                        return;
                    }
                    // PayTask.payV2 blocks until the Alipay flow finishes, so it runs on its own
                    // thread and posts the result map instead of touching views.
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(AppreciationSMSActivity.this);
                            Map<String, String> result = alipay.payV2(orderInfo, true);
                            Log.i("", result.toString());
                            // The SDK_PAY_FLAG tag lets payHandler tell this result apart from
                            // other messages.
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            payHandler.sendMessage(msg);
                        }
                    };

                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }
            }
        };
        httpUtils.send(
                HttpRequest.HttpMethod.GET,
                url, null, callBack);
    }

    // 支付宝
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Created as a field, this Handler uses the looper of the thread that builds the activity,
     * which is where the result toasts are shown.
     */
    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) { // 支付宝
                case SDK_PAY_FLAG: {
                    // The map from payV2 is wrapped in PayResult; only resultStatus decides which
                    // toast appears, and the return value of getResult is not used.
                    PayResult payResult = new PayResult(
                            (Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showToast("");
                    } else {
                        showToast("");
                    }
                    break;
                }
                default:
                    break;
            }
        }

        ;
    };

    /** 加载用户信息 */
    public void loadUserInfo() {
        // Posts the stored username to the user-detail endpoint; on status 1 with non-empty data
        // it replaces userDetail and updates the count view.
        String phone = PrefsHelper.getString(this,
                "username");
        RequestParams params = new RequestParams();
        // 2、添加请求参数
        params.addBodyParameter("", phone);
        // 3、发送请求
        sendRequest(HttpRequest.HttpMethod.POST, ApiUrls.msgUserDetailUrl,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        LogUtils.e("");
                        showToast(R.string.link_network_failure);
                    }
                    @Override
                    public void onSuccess(ResponseInfo<String> httpResult) {
                        try {
                            String httpResultStr = httpResult.result;
                            LogUtils.i("mResult= " + httpResultStr);
                            BaseOther baseOther = JSON
                                    .parseObject(httpResultStr, BaseOther.class);
                            // The status is turned into a string before comparing, so a numeric 1
                            // and the text "1" both count as success.
                            if ("1".equals("" + baseOther.getStatus())) {
                                if (StrUtil.isEmpty(baseOther.getData())) {
                                    // 1.提示信息
                                    showToast("");
                                    return;
                                }
                                // userDetail is replaced on every successful load, so the menu
                                // always uses the latest answer.
                                userDetail = JSONObject.parseObject(
                                        baseOther.getData(),
                                        SMSUserDatilBean.class);

                                totalView.setText(userDetail == null ? "0" : "" + userDetail.getUsrMsgCounts());
                            }
                        } catch (Exception e) {
                            // Parse errors are caught here, leaving userDetail and the count view
                            // as they were.
                            ThrowableExtension.printStackTrace(e);
                            showToast("");
                            LogUtils.e("");
                        }
                    }
                });
    }

    /** 加载短信充值项 */
    public void loadSmsList() {
        // The response body is parsed straight as a JSON array of packages, with no status wrapper
        // as the other calls expect.
        String url = ApiUrls.msgCategoryUrl;
        // The progress dialog opened here is dismissed on every outcome: success, parse error,
        // network failure and cancel.
        showProgressDialog(true);
        sendRequest(HttpRequest.HttpMethod.GET, url, null, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> httpResult) {
                try {
                    String httpResultStr = httpResult.result;
                    LogUtils.i("mResult= " + httpResultStr);
                    // 1.让Adaper里面的数组来接收解析json
                    smsList = (ArrayList<AppreciationSMSbean>) JSONArray.parseArray(
                            httpResultStr,
                            AppreciationSMSbean.class);
                    // 2设置adapter数据
                    adapter.setItems(smsList);
                    // The dialog is dismissed only after the adapter has the new items.
                    dismissProgressDialog();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    dismissProgressDialog();
                    showToast("");
                    LogUtils.e("");
                }
            }
            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("");
                showToast(R.string.link_network_failure);
                dismissProgressDialog();
            }

            @Override
            public void onCancelled() {
                super.onCancelled();
                dismissProgressDialog();
            }
        });
    }

    /**
     * User info is reloaded on every resume, so the remaining count and userDetail are refreshed
     * after returning from a payment or another screen.
     */
    @Override
    protected void onResume() {
        // 加载用户信息
        loadUserInfo();
        super.onResume();
    }

}

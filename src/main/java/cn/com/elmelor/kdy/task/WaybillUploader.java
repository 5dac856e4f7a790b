/*
 * Uploads one entered waybill to the server. Once the server accepts it, the waybill is marked
 * uploaded, stored in the activity's database, its receiver's name and phone are recorded, and
 * printing starts. A waybill with an order id first goes through a collection request, and
 * printing follows on every outcome of that request; any other waybill prints at once. The class
 * also asks the server for the remaining electronic waybill quota and passes one quota bean back.
 * The constructor's Context is shared by every request and must be a BaseActivity for uploads,
 * because uploadAndPrint casts it.
 */
package cn.com.elmelor.kdy.task;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import cn.com.elmelor.kdy.base.BaseActivity;
import cn.com.elmelor.kdy.bean.ElectronQuotaBean;
import cn.com.elmelor.kdy.bean.json.Base;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.db.BillInfo;
import cn.com.elmelor.kdy.db.LuDanInfo;
import cn.com.elmelor.kdy.task.bluetooth.PrintDialogHelper;
import cn.com.elmelor.kdy.ui.DdpApplication;
import cn.com.elmelor.kdy.utils.DbRecordUtils;
import cn.com.elmelor.kdy.utils.StrUtil;
import cn.com.elmelor.kdy.utils.ToastUtil;

import com.alibaba.fastjson.JSONObject;
import com.melnodex.lib.util.DateUtils;
import com.melnodex.lib.util.PrefsHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 运单上传
 */

public class WaybillUploader {

    // 上下文
    private Context context;

    /**
     * 电子面单额度查询回调
     */
    public interface QuotaCallback {
        /**
         * Receives either the first parsed quota entry or a new default bean; it is not called on
         * network failure.
         */
        void onQuotaLoaded(ElectronQuotaBean quota);
    }

    public WaybillUploader(Context context) {
        this.context = context;
    }

    /**
     * 记录请求日志
     */
    private void logRequest(HttpRequest.HttpMethod method, String url, RequestParams params, Class<? extends Object> clazz) {
        // Reads the private bodyParams field of RequestParams by reflection only to log it. Any
        // exception, such as a missing field, is caught and printed, so logging cannot stop the
        // request that follows.
        try {
            if (params != null) {
                Field bodyParams = RequestParams.class.getDeclaredField("bodyParams");
                bodyParams.setAccessible(true);
                Object val = bodyParams.get(params);
                LogUtils.i(context.getPackageName() + "请求参数 :" + ((val == null) ? "null" : val.toString()));
            }
            LogUtils.i(context.getPackageName() + "请求方式 :" + method);
            LogUtils.i(context.getPackageName() + "指定连接 :" + url);
            LogUtils.i(context.getPackageName() + "映射类型 :" + clazz.getName());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 保存单号记录
     */
    private void saveBillRecord(String receiverName, String receiverPhone, BaseActivity activity) {
        // Both values must be non-empty, otherwise nothing is stored. The record id joins them
        // with "#", so name "A" and phone "1" give "A#1", and saving the same pair again produces
        // the same id. The name goes into the billCode field and the phone into remark1, with type
        // "06" and upload flag "0".
        if (StrUtil.isEmpty(receiverName)) {
            return;
        }
        if (StrUtil.isEmpty(receiverPhone)) {
            return;
        }
        BillInfo billInfo = new BillInfo();
        billInfo.setId(receiverName + "#" + receiverPhone);
        billInfo.setBillCode(receiverName);
        billInfo.setRemark1(receiverPhone);
        String type = "06";
        billInfo.setType(type);
        billInfo.setUpdateTime(DateUtils.now());
        billInfo.setIsUpload("0");  // 未上传
        DbRecordUtils.saveOrUpdateBillInfo(activity.dbUtils, billInfo);
    }

    /**
     * 运单录入时
     */
    public void uploadWaybill(final LuDanInfo lu) {
        // Passes false as the print flag; uploadAndPrint hands that flag unchanged to every print
        // call.
        boolean flag = false;
        uploadAndPrint(lu, flag);
    }

    /**
     * 请求数据上传
     */
    public void uploadAndPrint(final LuDanInfo lu, final boolean flag) {
        // 如果不是承包区，将承包区设置为null
        if (!"承包区".equals(PrefsHelper.getString(context, "employeeType"))) {
            if (lu != null) {
                lu.setContractArea(null);
            }
        }

        CarCodeTask task = new CarCodeTask(context);
        task.fetchCarCode(lu, null);

        // 子单处理
        int count = 0;
        String str = lu.getCount();
        // The count must be a decimal integer string; otherwise Integer.valueOf throws and no
        // request is sent.
        count = Integer.valueOf(str);
        // For more than one piece, the first sub-code is the main code plus "001", placed ahead of
        // the existing sub-codes. For example, code "X" with sub-codes ";Y" becomes ";X001;Y". A
        // count of 1 or less leaves the sub-codes untouched.
        if (count > 1) {
            // 1.获取原来所带的号码
            String originSubCodes = lu.getBillCodeSub();
            // 2.填入新号码
            lu.setBillCodeSub(";" + lu.getBillCode() + "001" + originSubCodes);
        }

        // The cast fails for any Context that is not a BaseActivity. The activity supplies both
        // the progress dialog and the dbUtils used after a successful upload.
        final BaseActivity activity = (BaseActivity) context;
        List<LuDanInfo> list = new ArrayList<LuDanInfo>();
        list.add(lu);

        // The server takes a JSON array, so the single waybill is wrapped in a one-element list.
        String data = JSONObject.toJSONString(list);
        RequestParams ps = new RequestParams();
        ps.addBodyParameter("methodId", "k8uploadBill");
        ps.addBodyParameter("data", data);
        ps.addBodyParameter("token", "YOUR_API_TOKEN");

        // Unlike the bill-code and destination requests, this client keeps the library's default
        // retry setting.
        HttpUtils utils = new HttpUtils();
        RequestCallBack dd = new RequestCallBack<String>() {
            @Override
            public void onStart() {
                if (activity != null && !activity.isFinishing()) {
                    activity.showProgressDialog(true);
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                Toast.makeText(context, "网络请求失败!", Toast.LENGTH_SHORT).show();
                if (activity != null && !activity.isFinishing()) {
                    activity.dismissProgressDialog();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                String result = response.result;
                JSONObject jsonObject = JSONObject.parseObject(result);
                String errorcode = jsonObject.getString("errorcode");
                String errormsg = jsonObject.getString("errormsg");
                // Only errorcode "0000" means the data object holds per-waybill results. Any other
                // code shows errormsg in a toast and closes the dialog.
                if ("0000".equals(errorcode)) {
                    JSONObject jsons = jsonObject.getJSONObject("data");
                    Set<Entry<String, Object>> set = jsons.entrySet();
                    Iterator<Entry<String, Object>> it = set.iterator();

                    // Each data entry's value is read as text: "1" saves and prints, "2" reports a
                    // duplicate main or sub code, "-1" a code or site problem, and any other value
                    // is shown as it is. The dialog is closed after each entry.
                    while (it.hasNext()) {
                        Entry<String, Object> e = it.next();
                        String key = String.valueOf(e.getKey());
                        String value = String.valueOf(e.getValue());

                        Toast toast = null;
                        if (value.equals("1")) {
                            try {
                                // The upload flag is set before saving, so the stored copy is
                                // already marked uploaded. If save throws, the remaining steps,
                                // including printing, are skipped, and the catch shows a
                                // save-failure toast instead.
                                lu.setIsupload("1");
                                activity.dbUtils.save(lu);

                                Toast.makeText(context, "录单成功", Toast.LENGTH_SHORT).show();

                                // 记录收件人姓名和手机号
                                String receiverName = lu.getReceiverName();
                                String receiverPhone = lu.getReceiverPhone();
                                // Receiver details are stored only after the waybill save has
                                // succeeded.
                                saveBillRecord(receiverName, receiverPhone, activity);

                                String orderId = lu.getOrderId();
                                if (!TextUtils.isEmpty(orderId)) {
                                    // Orders with an orderId go through collection first. Printing
                                    // then follows whatever that request answers.
                                    queryAndPrint(lu, flag);
                                } else {
                                    PrintDialogHelper printDialogHelper = new PrintDialogHelper();
                                    printDialogHelper.print(context, lu, flag);
                                }

                            } catch (DbException e1) {
                                // The dialog is closed here and again after the branch ends; both
                                // calls sit behind the same finishing check.
                                if (activity != null && !activity.isFinishing()) {
                                    activity.dismissProgressDialog();
                                }

                                ThrowableExtension.printStackTrace(e1);
                                LogUtils.e("数据保存失败");
                                toast = Toast.makeText(context, "数据保存失败", Toast.LENGTH_SHORT);
                            }
                        } else if (value.equals("2")) {
                            toast = Toast.makeText(context, "主单号或子单号重复!",
                                    Toast.LENGTH_SHORT);
                        } else if (value.equals("-1")) {
                            toast = Toast.makeText(context, "单号或填写网点异常",
                                    Toast.LENGTH_SHORT);
                        } else {
                            toast = Toast.makeText(context, StrUtil.emptyIfNull(value),
                                    Toast.LENGTH_SHORT);
                        }
                        // 保存成功时没有提示需要显示
                        if (toast != null) {
                            toast.show();
                        }
                        if (activity != null && !activity.isFinishing()) {
                            activity.dismissProgressDialog();
                        }
                    }
                } else {
                    Toast.makeText(context, "网络请求失败!" + errormsg,
                            Toast.LENGTH_SHORT).show();
                    if (activity != null && !activity.isFinishing()) {
                        activity.dismissProgressDialog();
                    }
                }
            }
        };
        // Base is only the mapping type name written to the log; the reply itself is parsed by
        // hand in onSuccess.
        logRequest(HttpRequest.HttpMethod.POST, ApiUrls.oddppsDisposeUrl, ps, Base.class);
        utils.send(HttpRequest.HttpMethod.POST, ApiUrls.oddppsDisposeUrl, ps, dd);
    }

    /**
     * 查询剩余电子面单额度
     */
    public void queryElectronQuota(final QuotaCallback callback) {
        HttpUtils utils = new HttpUtils();

        LogUtils.i("子单额度3" + "  子单额度" + ":empname " + PrefsHelper.getString(context, "empname"));
        RequestCallBack cb = new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject jsonObject = JSONObject.parseObject(responseInfo.result);
                // The key is spelled "stauts" as read here. A missing key counts as any value other than 4.
                Integer status = jsonObject.getInteger("stauts");
                String msg = jsonObject.getString("errormsg");
                LogUtils.i("mJsonObject " + jsonObject.toString());
                if (status != null && status == 4) {
                    LogUtils.i("剩余子单" + " ++ ");
                    // data is read as a string and parsed as a JSON array of quota beans. A parse
                    // error is printed and leaves quotas null, which leads to the default bean
                    // below.
                    Object dataObj = jsonObject.getString("data");
                    LogUtils.i("剩余子单" + dataObj.toString());
                    List<ElectronQuotaBean> quotas = null;
                    try {
                        quotas = JSONObject.parseArray(dataObj.toString(), ElectronQuotaBean.class);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                    // With a null callback the request does nothing beyond logging.
                    if (callback == null) {
                        return;
                    }
                    // Only the first quota entry is used when the array holds several.
                    if (quotas != null && quotas.size() > 0) {
                        callback.onQuotaLoaded(quotas.get(0));
                    } else {
                        // 创建默认实例
                        callback.onQuotaLoaded(new ElectronQuotaBean());
                    }
                } else {
                    if (callback == null) {
                        return;
                    }
                    callback.onQuotaLoaded(new ElectronQuotaBean());
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("子单额度-->" + s);
            }
        };
        RequestParams ps = new RequestParams();
        // The employee code is taken from the "username" preference, alongside the stored site
        // code.
        ps.addBodyParameter("siteCode", PrefsHelper.getString(context, "sitecode"));
        ps.addBodyParameter("empCode", PrefsHelper.getString(context, "username"));
        utils.send(HttpRequest.HttpMethod.POST, ApiUrls.k8SiteElectronicLimitUrl, ps, cb);
    }

    /**
     * 订单揽收，完成后打印
     */
    private void queryAndPrint(final LuDanInfo lu, final boolean flag) {
        String orderId = lu.getOrderId();
        // The access token is read from preferences through the application context, not the
        // uploader's context, and is sent as a Bearer Authorization header.
        String access_token = PrefsHelper.getString(DdpApplication.getContext(), "access_token");

        RequestParams param = new RequestParams();
        param.addHeader("Authorization", "Bearer " + access_token);

        HttpUtils httpUtils = new HttpUtils();
        // The order id is appended directly to the collection URL, and the request is a GET with
        // no body parameters.
        logRequest(HttpRequest.HttpMethod.GET, ApiUrls.ordersRecvUrl + orderId, param, Base.class);
        httpUtils.send(HttpRequest.HttpMethod.GET, ApiUrls.ordersRecvUrl + orderId, param, new RequestCallBack<String>() {
            // A network failure still prints the waybill, then shows a collection-failure toast.
            @Override
            public void onFailure(HttpException error, String msg) {
                PrintDialogHelper printDialogHelper = new PrintDialogHelper();
                printDialogHelper.print(context, lu, flag);

                ToastUtil.showTopToast("揽收失败");
                LogUtils.e("揽收失败");

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject resultObj = null;
                try {
                    // A reply that is not valid JSON leaves resultObj null and takes the same "no
                    // data" path as an empty object, which still prints.
                    resultObj = JSONObject.parseObject(responseInfo.result);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                LogUtils.i("揽收mResult = " + responseInfo.result);
                if (resultObj == null || resultObj.isEmpty()) {
                    ToastUtil.showTopToast("揽收失败，无数据");
                    LogUtils.e("揽收失败，无数据");
                    PrintDialogHelper printDialogHelper = new PrintDialogHelper();
                    printDialogHelper.print(context, lu, flag);
                    return;
                }

                // A missing code, or any code other than 200, is a failed collection, which still prints.
                Integer code = resultObj.getInteger("code");
                if (code == null || code != 200) {
                    ToastUtil.showTopToast("揽收失败");
                    LogUtils.e("揽收失败");
                    PrintDialogHelper printDialogHelper = new PrintDialogHelper();
                    printDialogHelper.print(context, lu, flag);
                    return;
                }
                // Success differs from the failure paths only in the toast and log; printing runs
                // with the same waybill and flag in every case.
                ToastUtil.showTopToast("揽收成功");
                LogUtils.e("揽收成功");
                PrintDialogHelper printDialogHelper = new PrintDialogHelper();
                printDialogHelper.print(context, lu, flag);
            }
        });
    }
}

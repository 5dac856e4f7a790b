/*
 * Requests one bill code of a given type for the site stored in preferences and hands it to a
 * caller's callback. The two public fetch methods only choose the type label and delegate to
 * queryBillCode. queryBillCode posts the site code, the type and a count of one, and shows the
 * activity's progress dialog while the request runs. On return it either delivers the code or
 * shows the server's message as a toast. The callback fires at most once per call and only for a
 * usable code; failures surface as toasts, never through the callback.
 */
package cn.com.elmelor.kdy.task;

import android.content.Context;
import android.text.TextUtils;

import cn.com.elmelor.kdy.base.BaseActivity;
import cn.com.elmelor.kdy.bean.BillCodeResultBean;
import cn.com.elmelor.kdy.bean.json.Base;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.utils.RequestLogger;
import cn.com.elmelor.kdy.utils.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.melnodex.lib.util.PrefsHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

/**
 * 单号获取
 */

public class BillCodeFetcher {

    /**
     * 单号查询回调
     */
    public interface BillCodeCallback {
        /**
         * Receives a non-empty code; it is not called on network failure, on another status or on
         * an empty result.
         */
        void onBillCode(String billCode);
    }

    // 上下文
    private Context context;

    /**
     * The context must be a BaseActivity for the progress dialog to appear; any other Context
     * still sends the request and shows toasts but skips the dialog.
     */
    public BillCodeFetcher(Context context) {
        this.context = context;
    }

    /**
     * 查询单号
     */
    private void queryBillCode(final String billType, final BillCodeCallback callback) {
        final String siteCode = PrefsHelper.getString(context, "sitecode");
        final String empname = PrefsHelper.getString(context, "empname");

        final boolean isContractArea = "承包区".equals(PrefsHelper.getString(context, "employeeType"));
        RequestParams ps = new RequestParams();
        ps.addBodyParameter("siteCode", siteCode);
        ps.addBodyParameter("typeName", billType);
        ps.addBodyParameter("searchNum", "1");
        // The dialog calls are guarded so a finishing activity, or a plain Context, is never asked
        // to show or dismiss it. The same guard repeats in both callbacks, so the dialog is closed
        // on every outcome.
        if (context instanceof BaseActivity && !((BaseActivity) context).isFinishing()) {
            ((BaseActivity) context).showProgressDialog();
        }
        // With zero retries, a failed POST is reported once through onFailure instead of being
        // resent.
        HttpUtils utils = new HttpUtils().configRequestRetryCount(0);
        RequestCallBack cb = new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (context instanceof BaseActivity && !((BaseActivity) context).isFinishing()) {
                    ((BaseActivity) context).dismissProgressDialog();
                }

                String result = responseInfo.result;
                LogUtils.d(result);
                BillCodeResultBean billCodeResultBean = JSON.parseObject(result, BillCodeResultBean.class);
                // Only status "4" with a non-empty data field reaches the callback. Any other
                // status, or "4" with empty data, falls through to the toast at the end, which
                // shows the server's msg.
                if ("4".equals(billCodeResultBean.getStauts())) {
                    String billCode = billCodeResultBean.getData();

                    // 单号不为空
                    if (!TextUtils.isEmpty(billCode)) {

                        // 回调
                        if (callback != null) {
                            callback.onBillCode(billCode);
                        }
                        return;

                    }
                }
                ToastUtil.showTopToast(context, billCodeResultBean.getMsg());
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (context instanceof BaseActivity && !((BaseActivity) context).isFinishing()) {
                    ((BaseActivity) context).dismissProgressDialog();
                }

                LogUtils.e(s);
                ToastUtil.showTopToast(context, "获取失败，请稍后重试");
            }
        };
        RequestLogger.logRequest(HttpRequest.HttpMethod.POST, ApiUrls.k8BillCodeUrl, ps, Base.class);
        utils.send(HttpRequest.HttpMethod.POST, ApiUrls.k8BillCodeUrl, ps, cb);
    }

    /**
     * 查询主单号
     */
    public void fetchMainBill(final BillCodeCallback callback) {
        queryBillCode("主单", callback);
    }

    /**
     * 查询回单号
     */
    public void fetchReturnBill(final BillCodeCallback callback) {
        queryBillCode("回单", callback);
    }
}

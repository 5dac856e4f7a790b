/*
 * Asks the server whether a waybill number has been issued. It posts the bill code together with
 * the site code saved under "sitecode" in PrefsHelper. The callback receives true only when the
 * response field "stauts" equals 4. Any other status, a missing status or a network failure gives
 * false with a top toast.
 */
package cn.com.elmelor.kdy.task;

import android.content.Context;

import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.utils.ToastUtil;

import com.alibaba.fastjson.JSONObject;
import com.melnodex.lib.util.PrefsHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 检验单号是否已经发放
 */
public class CheckBillTask {

    private Context context;

    public interface BillStatusCallback
    {
        void onResult(boolean status);
    }

    public CheckBillTask(Context context) {
        this.context = context;
    }

    public void checkBillStatus(String siteCode,String billCode,final BillStatusCallback callback){

        HttpUtils httpUtils = new HttpUtils();
        // Retries are set to zero, so each check is one request.
        httpUtils.configRequestRetryCount(0);
        RequestCallBack<String> requestCallBack = new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s){
                // Both the false result and the toast depend on a callback being present; with a
                // null callback a failure is silent.
                if (callback != null) {
                    callback.onResult(false);
                    ToastUtil.showTopToast(context, "" + s);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo){
                // Parsing is not guarded, so a body that is not a JSON object throws inside
                // onSuccess and the callback is never called.
                JSONObject jsonObject = JSONObject.parseObject(responseInfo.result);
                String errorcode = jsonObject.getString("errorcode");
                String msg = jsonObject.getString("msg");
                Integer status = jsonObject.getInteger("stauts");
                // A null status falls through to the else branch and counts as not issued.
                if (status != null && status == 4) {
                    if (callback != null) {
                        callback.onResult(true);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(false);
                        ToastUtil.showTopToast(context, "此面单未发放，请联系网络部（021-55501234）");
                    }
                }
            }
        };
        RequestParams params = new RequestParams();
        params.addBodyParameter("billCode", billCode);
        // The site code is read from preferences on every call, so it follows the currently saved
        // site.
        params.addBodyParameter("siteCode", PrefsHelper.getString(context,"sitecode"));
        httpUtils.send(HttpRequest.HttpMethod.POST, ApiUrls.k8BillIssuedUrl, params, requestCallBack);

    }



}

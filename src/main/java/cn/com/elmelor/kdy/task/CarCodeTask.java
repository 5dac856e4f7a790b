/*
 * Looks up the car code for a dispatch site. It posts the LuDanInfo's dispatch site code to
 * k8DestinationBySiteUrl. When the response has "stauts" 4 and a data object holding CAR_CODE, it
 * writes that value into the same LuDanInfo with setCarCode. The callback only signals that
 * processing has finished: onResult receives an empty string, so callers read the car code from
 * the LuDanInfo they passed in. Network failures are only logged and never reach the callback.
 */
package cn.com.elmelor.kdy.task;

import android.content.Context;
import android.text.TextUtils;

import cn.com.elmelor.kdy.bean.json.Base;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.db.LuDanInfo;
import cn.com.elmelor.kdy.utils.RequestLogger;

import com.alibaba.fastjson.JSONObject;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

/**
 * 车牌获取任务
 */
public class CarCodeTask {
    private Context context;

    public CarCodeTask(Context context) {
        this.context = context;
    }

    public interface CarCodeCallback
    {
        void onResult(String carCode);
    }

    /**
     * 查询车牌信息
     *
     * @param luDanInfo
     */
    public void fetchCarCode(final LuDanInfo luDanInfo,final CarCodeCallback callback) {

        // SITE_CODE is taken from the record's dispatch site, so each LuDanInfo is looked up
        // against its own site.
        String siteout = luDanInfo.getDispatchSiteCode();
        RequestParams params = new RequestParams();
        params.addBodyParameter("SITE_CODE", siteout);

        LogUtils.d("车牌编号-->SITE_NAME--  " + siteout);

        // A single attempt; a failed request is not retried.
        HttpUtils utils = new HttpUtils().configRequestRetryCount(0);
        RequestCallBack<String> requestCallBack = new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e(msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                String content = responseInfo.result;
                JSONObject mJsonObject = JSONObject.parseObject(responseInfo.result);
                LogUtils.d("车牌编号-->" + content);
                // An empty body returns here, before the callback, so the caller hears nothing in
                // that case.
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                // Read as an Integer, so a missing field gives null, which the next check handles
                // before unboxing.
                Integer errorcodeBase = mJsonObject.getInteger("stauts");

                LogUtils.i("mJsonObject " + mJsonObject.toString());

                if (errorcodeBase != null && errorcodeBase == 4) {
                    JSONObject mJson = null;
                    // If data cannot be read as an object, the error is printed and mJson stays
                    // null, which leaves the car code unchanged.
                    try {
                        mJson = mJsonObject.getJSONObject("data");
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }


                    if (mJson != null && mJson.containsKey("CAR_CODE")) {

                        String carCode = mJson.getString("CAR_CODE");

                        // This changes the caller's LuDanInfo directly; if CAR_CODE is present but
                        // null, the car code is set to null.
                        luDanInfo.setCarCode(carCode);
                    }


                }

                // Reached for every status once the body is non-empty, whether or not a car code
                // was found.
                if (callback != null) {
                    callback.onResult("");
                }
            }
        };

        RequestLogger.logRequest(HttpRequest.HttpMethod.POST, ApiUrls.k8DestinationBySiteUrl, params, Base.class);
        utils.send(HttpRequest.HttpMethod.POST, ApiUrls.k8DestinationBySiteUrl, params, requestCallBack);

    }
}

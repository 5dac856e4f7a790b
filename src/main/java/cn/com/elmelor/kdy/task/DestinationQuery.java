/*
 * Looks up the destination name and superior center for a site name by posting the name to the
 * server and parsing the JSON reply. query is only a pass-through to queryDestination. The
 * callback receives both values only when the reply has status "4" and a data object. Every other
 * reply and any network failure is only logged or ignored, so callers get no signal and must not
 * wait on the callback.
 */
package cn.com.elmelor.kdy.task;

import android.content.Context;

import cn.com.elmelor.kdy.bean.json.Base;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.utils.RequestLogger;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

/**
 * 目的地及上层中心查询
 */

public class DestinationQuery {

    /**
     * 查询结果回调
     */
    public interface DestinationCallback {
        /**
         * Either argument may be null when the data object lacks that field, because both are read
         * with getString.
         */
        void onDestination(String desName, String superiorCenter);
    }

    // 上下文
    private Context context;

    public DestinationQuery(Context context) {
        this.context = context;
    }

    /**
     * 查询目的地及上层中心
     */
    public void queryDestination(final String areaName, final DestinationCallback callback) {
        RequestParams ps = new RequestParams();
        ps.addBodyParameter("siteName", areaName);
        ps.addBodyParameter("key", "YOUR_API_KEY");
        // No retries are made, so a failed request goes straight to onFailure, which only logs the
        // message.
        HttpUtils utils = new HttpUtils().configRequestRetryCount(0);
        RequestCallBack cb = new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject jsonObject = JSONObject.parseObject(responseInfo.result);
                String status = jsonObject.getString("stauts");
                String msg = jsonObject.getString("errormsg");
                LogUtils.i("mJsonObject " + jsonObject.toString());
                // getString turns a numeric status into its text as well, so a reply carrying 4 or
                // "4" passes this check.
                if ("4".equals(status)) {
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    // 数据不为空
                    if (dataObj != null) {
                        String destinationName = dataObj.getString("destinationName");
                        String superiorCenter = dataObj.getString("superiorCenter");

                        // 回调数据
                        if (callback != null) {
                            callback.onDestination(destinationName, superiorCenter);
                        }
                        return;
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e(s);
            }
        };
        RequestLogger.logRequest(HttpRequest.HttpMethod.POST,
                ApiUrls.k8DestinationAndCenterUrl, ps, Base.class);
        utils.send(HttpRequest.HttpMethod.POST, ApiUrls.k8DestinationAndCenterUrl, ps, cb);
    }

    /**
     * 按目的网点查询目的地及上层中心
     */
    public void query(String siteName, DestinationCallback callback) {
        queryDestination(siteName, callback);
    }
}

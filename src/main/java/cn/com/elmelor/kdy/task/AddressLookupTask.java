/*
 * Sends an address query to destNameThirdUrl in one of two ways and passes the raw response string
 * to an AddressCallback. Both methods post the same four body fields; the fourth field's name and
 * value come from the shared CommonConstant.layerInfo, read at call time.
 * queryAddressWithAnimation routes the request through a PageRequestCallback built around the page
 * animation. queryAddress sends directly with a fresh HttpUtils. Each method logs the request
 * through RequestLogger before sending, and each drops the result quietly when the callback is
 * null.
 */
package cn.com.elmelor.kdy.task;

import android.content.Context;

import cn.com.elmelor.kdy.bean.json.Base;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.contacts.CommonConstant;
import cn.com.elmelor.kdy.utils.RequestLogger;
import cn.com.elmelor.kdy.utils.http.PageRequestCallback;
import cn.com.elmelor.kdy.utils.http.RequestPageAnimation;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

/**
 * 地址查询任务
 */
public class AddressLookupTask {

    /**
     * queryAddressWithAnimation reports a failure as onFailure with an empty string.
     */
    public interface AddressCallback
    {
        /**
         * result is the response body as received; parsing is left to the implementer.
         */
        void onSuccess(String result);
        void onFailure(String msg);
    }

    /**
     * 请求地址数据，使用加载动画
     * @param context
     * @param pageAnimation
     * @param address
     */
    public void queryAddressWithAnimation(Context context,RequestPageAnimation pageAnimation, String address,final AddressCallback callback) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("address", address);
        params.addBodyParameter("id", "123456");
        params.addBodyParameter("key", "YOUR_ADDRESS_API_KEY");
        // This field changes with whatever CommonConstant.layerInfo holds when the method is
        // called.
        params.addBodyParameter(CommonConstant.layerInfo.getName(),CommonConstant.layerInfo.getContent());

        // A new PageRequestCallback is built per call and tied to the given animation, so the
        // animation is driven by that helper, not by this class.
        PageRequestCallback requestCallback = new PageRequestCallback(context,pageAnimation);
        // The request is logged before it is posted, so a log entry exists even if sending fails.
        RequestLogger.logRequest(HttpRequest.HttpMethod.POST, ApiUrls.destNameThirdUrl, params, Base.class);
        // The RequestListener's onFailure carries no message, which is why only an empty string
        // can be passed on.
        requestCallback.post(ApiUrls.destNameThirdUrl, params, false, new RequestListener() {
            @Override
            public void onFailure() {
                // A failed request reports onFailure("").
                if(callback!=null)
                {
                    callback.onFailure("");
                }
            }


            @Override
            public void onSuccess(String result) {
                // The body goes through untouched; an empty body still counts as success here.
                if(callback!=null)
                {
                    callback.onSuccess(result);
                }

            }


        });

    }

    /**
     * 请求地址数据
     * @param address
     */
    public void queryAddress(String address,final AddressCallback callback) {
        // Unlike the animated variant, onFailure receives the library's error message.
        RequestParams params = new RequestParams();
        params.addBodyParameter("address", address);
        params.addBodyParameter("id", "123456");
        params.addBodyParameter("key", "YOUR_ADDRESS_API_KEY");
        params.addBodyParameter(CommonConstant.layerInfo.getName(),CommonConstant.layerInfo.getContent());
        // Typed as String, so onSuccess receives the raw body text.
        RequestCallBack<String> requestCallBack = new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {

                LogUtils.e(msg);
                if(callback!=null)
                {
                    // msg is the library's error text, logged above before it is forwarded.
                    callback.onFailure(msg);
                }

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                // No status check is made; any response that reaches onSuccess is treated as a
                // result.
                String result = responseInfo.result;

                if(callback!=null)
                {
                    callback.onSuccess(result);
                }

            }
        };
        // Retries are disabled, so a failed request reports onFailure exactly once.
        HttpUtils utils = new HttpUtils().configRequestRetryCount(0);
        // Logged with the same URL and parameters that the next line sends.
        RequestLogger.logRequest(HttpRequest.HttpMethod.POST, ApiUrls.destNameThirdUrl, params, Base.class);
        utils.send(HttpRequest.HttpMethod.POST, ApiUrls.destNameThirdUrl, params, requestCallBack);
    }
}

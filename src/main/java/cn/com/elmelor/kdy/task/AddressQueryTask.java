/*
 * Queries a destination address at destNameUrl in one of two ways and passes the raw response text
 * to an AddressQueryCallback. Both methods post three body fields: address, id and key.
 * queryAddressWithAnimation goes through a PageRequestCallback bound to the page animation.
 * queryAddress sends directly through a new HttpUtils with retries set to zero. Each request is
 * logged through RequestLogger just before it is sent, and a null callback means the outcome is
 * ignored.
 */
package cn.com.elmelor.kdy.task;

import android.content.Context;

import cn.com.elmelor.kdy.bean.json.Base;
import cn.com.elmelor.kdy.contacts.ApiUrls;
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
 * 目的地址查询任务
 */
public class AddressQueryTask {

    /**
     * queryAddressWithAnimation reports a failure as onFailure with an empty string.
     */
    public interface AddressQueryCallback
    {
        void onSuccess(String result);
        void onFailure(String msg);
    }

    /**
     * 地址请求,添加动画
     * @param context
     * @param pageAnimation
     * @param address
     */
    public void queryAddressWithAnimation(Context context, RequestPageAnimation pageAnimation, String address,final AddressQueryCallback callback) {
        // The address is posted unchanged; unlike the geocoding task, spaces are not stripped.
        RequestParams params = new RequestParams();
        params.addBodyParameter("address", address);
        params.addBodyParameter("id", "123456");
        params.addBodyParameter("key", "YOUR_ADDRESS_API_KEY");

        // One PageRequestCallback per call, holding the context and the animation for the life of
        // this request.
        PageRequestCallback requestCallback = new PageRequestCallback(context,pageAnimation);
        RequestLogger.logRequest(HttpRequest.HttpMethod.POST,ApiUrls.destNameUrl, params, Base.class);
        // The listener's onFailure has no message argument, so the failure path can only report an
        // empty string.
        requestCallback.post(ApiUrls.destNameUrl, params, false, new RequestListener() {

            @Override
            public void onFailure() {

                // Callers receive onFailure("") when the request fails.
                if(callback!=null)
                {
                    callback.onFailure("");
                }

            }

            @Override
            public void onSuccess(String result) {

                // The body is passed through as received, with no parsing or status check.
                if(callback!=null)
                {
                    callback.onSuccess(result);
                }

            }


        });

    }

    /**
     * 地址查询
     *
     * @param address
     */
    public void queryAddress(String address,final AddressQueryCallback callback)  {
        // Failures forward the library message to onFailure.
        RequestParams params = new RequestParams();
        params.addBodyParameter("address", address);
        params.addBodyParameter("id", "123456");
        params.addBodyParameter("key", "YOUR_ADDRESS_API_KEY");

        // Declared as a raw RequestCallBack, but the anonymous class is String-typed, so onSuccess
        // still receives the body as text.
        RequestCallBack requestCallBack = new RequestCallBack<String>(){

            @Override
            public void onFailure(HttpException error, String msg) {

                // The error text is logged whether or not a callback is set.
                LogUtils.e(msg);

                if(callback!=null)
                {
                    callback.onFailure(msg);
                }


            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                // Any body, including an empty one, is treated as a success.
                String result = responseInfo.result;

                if(callback!=null)
                {
                    callback.onSuccess(result);
                }

            }
        };
        // Retry count zero means a single attempt per call.
        HttpUtils utils = new HttpUtils().configRequestRetryCount(0);
        RequestLogger.logRequest(HttpRequest.HttpMethod.POST,ApiUrls.destNameUrl, params, Base.class);
        utils.send(HttpRequest.HttpMethod.POST,ApiUrls.destNameUrl, params, requestCallBack);
    }

}

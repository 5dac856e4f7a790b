/*
 * Turns a free-text address into a province, city and district string through geocodeUrl. Spaces
 * are removed, then the address and the key are posted. When the response status is "1", the first
 * geocode's three fields are joined and passed to the callback. That is the only path that calls
 * the callback: a network failure, any other status or an empty geocode list produces no call, so
 * callers must not wait on a reply.
 */
package cn.com.elmelor.kdy.task;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.utils.JsonUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

public class GeocodeTask {
    private Context context;

    public GeocodeTask(Context context) {
        this.context = context;
    }

    /**
     * 地理编码
     *
     * @param detail
     */
    public void geocode(String detail, final GeocodeCallback callback) {
        // Only ordinary spaces are removed, e.g. "Pudong New Area" becomes "PudongNewArea"; a null
        // detail throws here.
        detail = detail.replace(" ", "");
        RequestParams params = new RequestParams();
        params.addBodyParameter("address", detail);
        params.addBodyParameter("key", "YOUR_AMAP_KEY");
        // Zero retries: one request per call.
        HttpUtils utils = new HttpUtils().configRequestRetryCount(0);
        RequestCallBack<String> requestCallBack = new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e(msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                JSONObject jsonObject = JSONObject.parseObject(result);
                String status = jsonObject.getString("status");
                if ("1".equals(status)) {
                    JSONArray geocodes = jsonObject.getJSONArray("geocodes");
                    // An empty list ends processing without calling the callback.
                    if (geocodes.size() > 0) {
                        // Only the first match is used, even when the service returns several.
                        JSONObject levelOne = geocodes.getJSONObject(0);
                        String province = JsonUtils.getStringOrEmpty(levelOne, "province");
                        String city = JsonUtils.getStringOrEmpty(levelOne, "city");
                        String district = JsonUtils.getStringOrEmpty(levelOne, "district");
                        // The parts are joined with no separator, e.g. province "A", city "B",
                        // district "C" give "ABC".
                        String rs = province + city + district;
                        if (callback != null) {
                            callback.onResult(rs);
                        }
                    }
                }
            }
        };
        utils.send(HttpRequest.HttpMethod.POST, ApiUrls.geocodeUrl, params, requestCallBack);
    }

    /**
     * Called at most once per geocode call, and only on success.
     */
    public interface GeocodeCallback {
        void onResult(String address);
    }
}

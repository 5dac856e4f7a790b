/*
 * Sends HTTP requests through one static HttpUtils created in getInstance, and returns responses
 * as text. sendJson puts a JSON string in the body with a bearer token from the "access_token"
 * preference. uploadFile posts one file part. Both report through HttpCallback, where an empty
 * body becomes onError with a null exception. queryByBillCode sends its own GET for a bill code
 * and shows toasts for the outcome instead of using a callback.
 */
package cn.com.elmelor.kdy.utils.http;

import android.text.TextUtils;

import cn.com.elmelor.kdy.bean.json.Base;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.ui.DdpApplication;
import cn.com.elmelor.kdy.utils.ToastUtil;

import com.alibaba.fastjson.JSONObject;
import com.melnodex.lib.util.PrefsHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.lang.reflect.Field;

import org.apache.http.entity.StringEntity;

/**
 * 用于发送http请求的xUtils帮助类
 */
public class HttpHelper {

    private static HttpHelper instance;

    /**
     * Created lazily in getInstance with only a 10 s cache expiry; unlike BaseRequest's client, no
     * timeout, retry count or pool size is set.
     */
    private static HttpUtils httpUtils;

    /**
     * 使用懒汉式单例模式，保证只能有一个实例
     *
     * @return
     */
    public static HttpHelper getInstance() {
        // Both null checks run on every call, so the first call creates the instance and the
        // client, and later calls reuse them.
        if (instance == null) {
            instance = new HttpHelper();
        }
        if (httpUtils == null) {
            //创建工具类对象
            httpUtils = new HttpUtils();
            //设置当前请求的缓存时间
            httpUtils.configCurrentHttpCacheExpiry(10 * 1000);
        }
        return instance;
    }

    /**
     * 调试信息，可删除
     * @param wayTemp
     * @param urlTemp
     * @param param
     * @param clsTemp
     */
    private void logRequest(HttpMethod wayTemp, String urlTemp, RequestParams param, final Class<?> clsTemp) {
        // Reflection on the private bodyParams field serves logging only; any failure is printed
        // and the request still goes out. clsTemp is used only for its name in the log.
        try {
            if (param != null) {
                Field field = RequestParams.class.getDeclaredField("bodyParams");
                field.setAccessible(true);
                Object fieldObj = field.get(param);
                if (fieldObj != null) {
                    LogUtils.i(DdpApplication.getAppContext().getPackageName() + "请求参数 :" + fieldObj.toString());
                } else {
                    LogUtils.i(DdpApplication.getAppContext().getPackageName() + "请求参数 :" + "null");
                }
            }
            LogUtils.i(DdpApplication.getAppContext().getPackageName() + "请求方式 :" + wayTemp);
            LogUtils.i(DdpApplication.getAppContext().getPackageName() + "指定连接 :" + urlTemp);
            LogUtils.i(DdpApplication.getAppContext().getPackageName() + "映射类型 :" + clsTemp.getName());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 实际http请求调用，
     *
     * @param wayTemp 请求方式
     * @param urlTemp 访问地址
     * @param jsonStr Json字符串
     * @param param 参数
     * @param callback 回调
     */
    public void sendJson(HttpMethod wayTemp, String urlTemp, String jsonStr, RequestParams param, final HttpCallback callback) {
        // Header and body setup share one try. An exception, such as from a null param, is only
        // logged at debug level, and the code below still runs.
        try {
            //http请求头 设置
            //指定传输数据的类型
            param.setHeader("Content-Type", "application/json");
            // The token is read on each call, so a token saved later applies to the next request.
            param.setHeader("Authorization", "Bearer " + PrefsHelper.getString(DdpApplication.getAppContext(), "access_token"));
            //对http请求头设置完毕
            //使用新的StringEntity对象封装请求参数,并指定参数的字符编码
            StringEntity jsonEntity = new StringEntity(jsonStr, "UTF-8");
            //设置请求参数的类型
            jsonEntity.setContentType("application/json");
            //将绑定好json数据的StringEntity对象交给RequestParams,已绑定到请求参数中
            param.setBodyEntity(jsonEntity);
        } catch (Exception e) {
            LogUtils.d(e.toString());
        }
        //输出请求日志
        logRequest(wayTemp, urlTemp, param, Base.class);

        //创建请求回调对象
        RequestCallBack<?> requestCallBack = new RequestCallBack<String>() {
            @Override
            //请求失败
            public void onFailure(HttpException arg0, String err) {
                //交由使用callback的调用者进行处理
                callback.onError(arg0, err);
            }

            @Override
            //请求成功
            //获取响应的数据
            public void onSuccess(ResponseInfo<String> httpResponseText) {
                //回调callback成功返回响应数据response
                //交由使用callback的调用者进行处理
                String resultT = httpResponseText.result;
                // A null or empty body is reported as an error with a null exception, so
                // implementations of onError must accept a null e.
                if (TextUtils.isEmpty(resultT)) {
                    callback.onError(null, "请求数据为空！");
                } else {
                    callback.onSuccess(resultT);
                }
            }
        };
        //发送http请求
        // 将绑定好json的字符串的RequestParams对象通过参数的形式进行发送
        httpUtils.send(wayTemp, urlTemp, param, requestCallBack);
    }

    /**
     * 请求服务器端执行http调用 file文件上传
     * @param filePath 上传文件路径
     * @param wayTemp 请求方式
     * @param urlTemp 访问地址
     * @param callback 回调
     */
    public void uploadFile(String filePath, HttpMethod wayTemp, String urlTemp, final HttpCallback callback) {

        //RequestParams对象封装请求参数
        RequestParams params = new RequestParams();
        // The file goes out as the multipart part "file"; no Authorization header is added here.
        params.addBodyParameter("file", new File(filePath));

        //创建请求回调对象
        RequestCallBack<?> requestCallBack = new RequestCallBack<String>() {
            @Override
            //请求失败
            public void onFailure(HttpException arg0, String err) {
                //交由使用callback的调用者进行处理
                callback.onError(arg0, err);
            }

            @Override
            //请求成功
            //获取响应的数据
            public void onSuccess(ResponseInfo<String> httpResponseText) {
                //回调callback成功返回响应数据response
                //交由使用callback的调用者进行处理
                String resultT = httpResponseText.result;
                if (TextUtils.isEmpty(resultT)) {
                    callback.onError(null, "请求数据为空！");
                } else {
                    callback.onSuccess(resultT);
                }
            }
        };
        //发送http请求
        // 将参数封装为RequestParams对象通过参数的形式进行发送
        httpUtils.send(wayTemp, urlTemp, params, requestCallBack);
    }

    /**
     * 自定义回调接口，在执行httpClient请求服务器端处理后，会先回调实现接口回的onSuccess()和onError()再处理返回数据
     */
    public interface HttpCallback {
        //请求成功
        void onSuccess(String data);

        //请求失败
        void onError(Exception e, String error);
    }

    /**
     * Sends a GET to ordersRecvUrl + gecode + "?billCode=" + number, carrying the bearer token.
     * The outcome appears only as toasts and logs; nothing reaches the caller.
     */
    public void queryByBillCode(final String gecode, final String number){

        //http请求头 设置
        RequestParams params = new RequestParams();
        params.setHeader("Authorization", "Bearer " + PrefsHelper.getString(DdpApplication.getAppContext(), "access_token"));
        logRequest(HttpMethod.GET, ApiUrls.ordersRecvUrl+gecode+"?billCode="+number, params , Base.class);

        RequestCallBack<?> requestCallBack = new RequestCallBack<String>() {
            @Override
            //请求失败
            public void onFailure(HttpException arg0, String err) {
                // Every HTTP failure shows the same toast, whatever the error.
                ToastUtil.showTopToast("揽收失败");
                LogUtils.e("揽收失败");
            }

            @Override
            //请求成功
            //获取响应的数据
            public void onSuccess(ResponseInfo<String> httpResponseText) {

                JSONObject json = null;
                try {
                    // A body that fastjson cannot parse as an object leaves json null.
                    json = JSONObject.parseObject(httpResponseText.result);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                LogUtils.i("揽收mResult = " + httpResponseText.result);
                // A body that is not a JSON object, or an empty one, counts as a failure and shows a
                // toast.
                if ( json == null || json.isEmpty() ){
                    ToastUtil.showTopToast("揽收失败，无数据");
                    LogUtils.e("揽收失败，无数据");
                    return;
                }
                // A missing code gives String.valueOf on a null Integer, which is "null", not
                // "200". The method then returns with no toast, as it does for any code other than
                // 200.
                String code = String.valueOf(json.getInteger("code"));
                if ( ! code.equals("200") ){
                    return;
                }

                ToastUtil.showTopToast("揽收成功");
                LogUtils.e("揽收成功");

            }
        };
        //发送http请求
        httpUtils.send(HttpMethod.GET,ApiUrls.ordersRecvUrl+gecode+"?billCode="+number , params , requestCallBack);
    }


}

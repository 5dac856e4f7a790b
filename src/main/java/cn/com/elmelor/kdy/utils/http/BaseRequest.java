/*
 * Sends GET or POST requests through one static HttpUtils that every instance shares, and routes
 * each outcome to two receivers: the subclass hooks and the RequestListener given to get or post.
 * When cacheTemp is true, the body is read as a JSON envelope, and its data string goes on only if
 * errorcode is "0000". When cacheTemp is false, the raw body goes on unchanged. When cacheEnabled
 * is set, each send first records its url, params, listener and method in the static requestCache,
 * so a retry view can replay the latest such request.
 */
package cn.com.elmelor.kdy.utils.http;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.task.RequestListener;

import com.alibaba.fastjson.JSONObject;
import com.melnodex.lib.util.NetworkUtils;
import com.melnodex.lib.util.ToastUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Base for requests whose subclasses react through onRequestStart, onRequestSuccess and
 * onRequestFailure, alongside the RequestListener passed to each call.
 */
public abstract class BaseRequest {

	/**
	 * http封装对象，设置超时请求
	 */
	public static HttpUtils httpUtils = new HttpUtils();
	static {
		//设置请求超时的时间 10秒
		httpUtils.configSoTimeout(10 * 1000);
		//设置当前请求的缓存时间 10s
		httpUtils.configCurrentHttpCacheExpiry(10 * 1000);
		//设置请求重试次数。
		httpUtils.configRequestRetryCount(0);
		//设置请求线程池大小。
		httpUtils.configRequestThreadPoolSize(4);
		//设置Http缓存的大小
		httpUtils.configHttpCacheSize(5 * 1024);
		// The declaration of requestCache below has no initializer, so the map built here is the
		// one in use.
		requestCache = new HashMap<String, Object>();
	}

	private boolean cacheEnabled = false;
	/**
	 * Holds only the most recent cached request, because cacheParams clears it before each put. It
	 * is shared by every instance, so requests from different screens overwrite each other.
	 */
	public static HashMap<String, Object> requestCache;
	private final String errorCodeKey = "errorcode";
	private final String errorMsgKey = "errormsg";
	private final String dataKey = "data";
	/**
	 * Set by each send and read by cacheParams; the response handlers also read callback from here
	 * when they fire.
	 */
	private String url;
	private RequestParams params;
	private RequestListener callback;
	public Context context;
	private String method;

	/**
	 * cacheEnabled decides whether send records each request in requestCache for later replay.
	 */
	public BaseRequest(Context context, boolean cacheEnabled) {
		this.context = context;
		this.cacheEnabled = cacheEnabled;
	}

	public abstract void onRequestStart();

	public abstract void onRequestSuccess(String result);

	public abstract void onRequestFailure();

	/**
	 * 调试信息，可删除
	 * @param method
	 * @param url
	 * @param params
	 */
	private void logRequest(String method, String url, RequestParams params){
		// Reads the private bodyParams field of RequestParams by reflection, for logging only. A
		// missing field or a null value throws inside the try and is printed; method and url are
		// then left unlogged, and the send carries on.
		try {
			if (params != null) {
				Field field = RequestParams.class.getDeclaredField("bodyParams");
				field.setAccessible(true);

				Object fieldObj = field.get(params);
				LogUtils.i(context.getPackageName() + "请求参数 :" + fieldObj.toString());
			}
			LogUtils.i(context.getPackageName() + "请求方式 :" + method);
			LogUtils.i(context.getPackageName() + "指定连接 :" + url);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * 调用http框架发送请求
	 * @param method httpMethod
	 * @param url requestUrl
	 * @param params requestParams
	 * @param listener responseResultListener
	 */
	private void send(String method, String url, RequestParams params, boolean cacheTemp, final RequestListener listener) {
		this.url = url;
		this.params = params;
		this.callback = listener;
		this.method = method;
		// Caching runs before the network check, so a request that stops for lack of network is
		// still recorded for replay.
		cacheParams();
		// Offline, only the listener's onFailure runs: onRequestStart and onRequestFailure are
		// skipped and nothing is sent.
		if(! NetworkUtils.isNetworkConnected(context)){
			ToastUtils.showToast(context, R.string.link_network_failure);
			callback.onFailure();
			return;
		}

		logRequest(method, url, params);

		// These handlers read the callback field, not the listener parameter, so they report to
		// whichever listener the latest send on this instance stored.
		RequestCallBack<?> requestCallBack = new RequestCallBack<String>() {
			@Override
			public void onStart() {
				onRequestStart();
				callback.onStart();
			};
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				String resultT = info.result;
				// An empty body is logged and treated as a failure.
				if (TextUtils.isEmpty(resultT)) { 
					LogUtils.i(context.getPackageName() + "网络请求返回数据为空?");
					BaseRequest.this.onRequestFailure();
					callback.onFailure();
				} else {
					// When true, the body goes through handleResponse and its errorcode/data
					// envelope; when false, the raw text reaches both receivers as is.
					if(cacheTemp){
						//处理数据  
						handleResponse(resultT);
					}else{
						onRequestSuccess(resultT);
						callback.onSuccess(resultT);
					}
				}

			}
			@Override
			public void onCancelled() {
				// A cancelled request is only logged; neither the hook nor the listener hears of
				// it.
				super.onCancelled();
				LogUtils.i("Connect network disconnect"); 
			}
			@Override
			public void onFailure(HttpException e, String msg) {
				BaseRequest.this.onRequestFailure();

				// A null message is treated as a timeout and shown as a long toast before the
				// failure is passed on.
				if (msg == null)
					Toast.makeText(context, "Connect to network requests out time", Toast.LENGTH_LONG).show();

				LogUtils.i(context.getPackageName() + "异常信息 :" + msg + e.getMessage());
				callback.onFailure();
			}
		};
		// Any method string other than "get" is sent as POST.
		if (method.equals("get")) {
			httpUtils.send(HttpMethod.GET, url, params, requestCallBack);
		} else {
			httpUtils.send(HttpMethod.POST, url, params, requestCallBack);
		}
	}

	/**
	 * 处理返回
	 * @param httpResponseText 返回的文本
	 */
	private void handleResponse(String httpResponseText) {
		String resultT = null;
		try {
			//解析服务器端返回的json数据
			JSONObject obj = JSONObject.parseObject(httpResponseText);

			// Example: {"errorcode":"0000","data":[1]} passes "[1]" to both receivers; an envelope
			// without data passes null.
			String code = obj.getString(errorCodeKey);
			String msg = obj.getString(errorMsgKey);
			if ("0000".equals(code)) {  
				//服务器端执行成功
				resultT = obj.getString(dataKey);
				//成功后执行具体业务处理
				onRequestSuccess(resultT); 
				callback.onSuccess(resultT);
			} else {
				//服务器端执行失败
				if(! TextUtils.isEmpty(msg)){
					ToastUtils.showToast(context, msg);
				}
				//进行失败后业务处理
				onRequestFailure(); 
				callback.onFailure();
			}
		} catch (Exception e) {
			//解析异常
			Toast.makeText(context, "Json Parse Error " + e.toString(), Toast.LENGTH_LONG).show();
			// Also reached when onRequestSuccess or the listener throws after data was read. In either
			// case the failure hook and the listener's failure signal run.
			onRequestFailure();
			callback.onFailure();
		} finally {
			//输出请求返回数据
			LogUtils.i(context.getPackageName() + "返回数据 :" + httpResponseText);
		}
	}

	/**
	 * Defaults cacheTemp to true, so the errorcode/data envelope is parsed.
	 */
	public void get(String url, RequestParams params, final RequestListener listener) {
		get(url, params, true, listener);
	}

	public void get(String url, RequestParams params, boolean cacheTemp, final RequestListener listener) {
		send("get", url, params, cacheTemp, listener);
	}

	/**
	 * Like the short get, this defaults cacheTemp to true.
	 */
	public void post(String url, RequestParams params, final RequestListener listener) {
		post(url, params, true, listener);
	}

	public void post(String url, RequestParams params, boolean cacheTemp, final RequestListener listener) {
		send("post", url, params, cacheTemp, listener);
	}

	/**
	 * Does nothing unless cacheEnabled. The listener is stored under the key "httpresponsetext",
	 * which is the key RequestPageAnimation reads back for a retry.
	 */
	public void cacheParams() {
		if(cacheEnabled){
			BaseRequest.requestCache.clear();
			BaseRequest.requestCache.put("url", url);
			BaseRequest.requestCache.put("requestparams", params);
			BaseRequest.requestCache.put("httpresponsetext", callback);
			BaseRequest.requestCache.put("httpmethod", method);
		}
	}

}

/*
 * Serves as the shared base for portrait-only screens. onCreate sets the data-bound layout from
 * getLayoutId, injects views, registers the activity with AppManager and builds the per-activity
 * HTTP, bitmap and database helpers, and only then calls initData, so subclasses can use those
 * helpers there. requestData checks connectivity, logs the request, shows the loading dialog when
 * the request starts and unwraps a JSON envelope in which errorcode "0000" means success, passing
 * its data field to the RequestListener. sendRequest is the lower-level path that hands the
 * caller's own callback straight to HttpUtils. All toast helpers reuse one Toast, which onDestroy
 * cancels.
 */
package cn.com.elmelor.kdy.base;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import cn.com.elmelor.kdy.bean.json.Base;
import cn.com.elmelor.kdy.db.DbUtilsHelper;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.task.RequestListener;
import cn.com.elmelor.kdy.ui.activity.HzpzActivity;
import cn.com.elmelor.kdy.ui.activity.JjludanActivity;
import cn.com.elmelor.kdy.ui.activity.WzldActivity;
import cn.com.elmelor.kdy.ui.view.dialog.LoadingDialog;

import com.alibaba.fastjson.JSONObject;
import com.melnodex.lib.util.AppManager;
import com.melnodex.lib.util.DialogUtils;
import com.melnodex.lib.util.NetworkUtils;
import com.melnodex.lib.util.ObjectUtils;
import com.melnodex.lib.util.ToastUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

public abstract class BaseActivity extends FragmentActivity
{

    public BitmapUtils bitmapUtils;
    public HttpUtils httpUtils;
    public DbUtils dbUtils;
    /**
     * Created lazily by showProgressDialog(boolean) and reused afterwards, so the flag passed on
     * the first creating call stays in effect for later calls.
     */
    public LoadingDialog progressDialog;
    public ViewDataBinding binding;
    /**
     * getClass is evaluated on the instance, so this holds the concrete subclass name, not
     * BaseActivity.
     */
    public final String className = this.getClass().getName();
    public boolean enabled = true;
    /**
     * Shared by showToast and showLongToast and built from the application context; onDestroy
     * cancels it.
     */
    private Toast toast = null;
    private Context appContext = null;

    /**
     * The first call creates a short toast; later calls only replace its text on the same
     * instance.
     */
    public void showToast(int resId)
    {
        if(toast == null)
        {
            toast = Toast.makeText(this.getApplicationContext(), resId,
                    Toast.LENGTH_SHORT);
        }
        else
        {
            toast.setText(resId);
        }

        toast.show();
    }

    public void showToast(String msg)
    {
        if(toast == null)
        {
            toast = Toast.makeText(this.getApplicationContext(), msg,
                    Toast.LENGTH_SHORT);
        }
        else
        {
            toast.setText(msg);
        }

        toast.show();
    }

    /**
     * If the dialog exists and is already visible the call returns at once, so overlapping
     * requests do not stack dialogs; any exception from creating or showing it is printed and
     * swallowed.
     */
    public void showProgressDialog(boolean output)
    {
        try
        {
            if(ObjectUtils.isNull(progressDialog))
            {
                progressDialog = LoadingDialog.create(this, output);
            }
            else if(progressDialog.isShowing())
            {
                return;
            }

            progressDialog.show();
        }
        catch(Exception e)
        {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Shorthand that parses JSON (raw false) and, through the next overload, shows the loading
     * dialog.
     */
    public boolean requestData(HttpRequest.HttpMethod method, String url,
                               RequestParams params, RequestListener listener)
    {
        return requestData(method, url, params, false, listener);
    }

    /**
     * 实际请求服务器
     *
     * @param httpMethod
     * @param url
     * @param params
     * @param callBack
     */
    public boolean sendRequest(HttpRequest.HttpMethod httpMethod, String url,
                               RequestParams params, final RequestCallBack<String> callBack)
    {
        // 判断网络情况
        if(!NetworkUtils.isNetworkConnected(this))
        {
            // With no network the caller's callback gets onCancelled directly, before anything is
            // sent, and false tells the caller no request was made.
            showToast(R.string.link_network_failure);

            // 取消自身
            callBack.onCancelled();

            return false;
        }

        // 如果请求这里还要加缓存，可以这里做操作
        httpUtils.configRequestRetryCount(0);
        // Sets the retry count to zero on the shared HttpUtils before each send, the same value
        // onCreate configures.
        httpUtils.send(httpMethod, url, params, callBack);
        return true;
    }

    /**
     * 实际请求服务器
     *
     * @param url
     * @param params
     * @param raw      是否
     * @param listener
     */
    public boolean requestData(HttpRequest.HttpMethod method, String url,
                               RequestParams params, boolean raw, RequestListener listener)
    {
        // Defaults display to true.
        return requestData(true, method, url, params, raw, listener);
    }

    public boolean requestData(boolean display, HttpRequest.HttpMethod method, String url,
                               RequestParams params, RequestListener listener)
    {
        // Defaults raw to false.
        return requestData(display, method, url, params, false, listener);
    }

    /**
     * 实际请求服务器
     *
     * @param display 是否显示等待框
     * @param method
     * @param url
     * @param params
     * @param raw      回调数据是否作为数据 还是作为 json
     * @param listener
     *
     */
    public boolean requestData(final boolean display, HttpRequest.HttpMethod method,
                               final String url, RequestParams params, final boolean raw,
                               final RequestListener listener)
    {
        // 判断网络情况

        if(!NetworkUtils.isNetworkConnected(this))
        {
            // Unlike sendRequest, the listener is not called when offline; the toast and the false
            // return are the only signals.
            showToast(R.string.link_network_failure);
            return false;
        }

        // Base.class is only printed as the mapping type by logRequest; the parsing below does not
        // use it.
        logRequest(method, url, params, Base.class); // 留下请求记录

        RequestCallBack<String> callBack = new RequestCallBack<String>()
        {

            @Override
            public void onStart()
            {
                // The dialog appears when HttpUtils starts the request, and listener.onStart runs
                // after it.
                showProgressDialog(display);
                listener.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                try
                {
                    // Dismissed first, so every outcome below, including an empty body, closes the
                    // dialog.
                    dismissProgressDialog();

                    String result = responseInfo.result;
                    if(TextUtils.isEmpty(result))
                    {
                        // An empty body returns without calling the listener, so neither onSuccess
                        // nor onFailure fires.
                        return;
                    }

                    // Raw mode passes the body through untouched, with no JSON parsing and no
                    // errorcode check.
                    if(raw)
                    {
                        listener.onSuccess(result);
                        return;
                    }

                    // Expected envelope: errorcode, errormsg, data; for example
                    // {"errorcode":"0000","data":"[1]"} hands the string [1] to onSuccess, while
                    // any other code, or a missing one (getString gives null), goes to the failure
                    // branch.
                    JSONObject object = JSONObject.parseObject(result);
                    String errorcode = object.getString("errorcode");
                    String errormsg = object.getString("errormsg");
                    LogUtils.i("请求回馈  全部数据:" + result);
                    if("0000".equals(errorcode))
                    {

                        if(!raw)
                        {
                            String data = object.getString("data");
                            listener.onSuccess(data);
                        }
                    }
                    else
                    {
                        if(!TextUtils.isEmpty(errormsg))
                        {
                            // These three screens get a modal message dialog and every other
                            // screen a toast; an empty errormsg shows nothing but still reports
                            // failure.
                            if(BaseActivity.this instanceof JjludanActivity || BaseActivity.this instanceof WzldActivity || BaseActivity.this instanceof HzpzActivity)
                            {
                                DialogUtils.showMessageDialog(BaseActivity.this, errormsg);
                            }
                            else
                            {
                                ToastUtils.showToast(BaseActivity.this, errormsg);
                            }
                        }

                        listener.onFailure();
                    }

                }
                catch(Exception e)
                {
                    // Parse errors land here, and so do exceptions thrown by the listener's own
                    // onSuccess, so a listener can receive onFailure after its onSuccess has
                    // already run.
                    ThrowableExtension.printStackTrace(e);
                    ToastUtils.showToast(BaseActivity.this, "数据解析异常");
                    dismissProgressDialog();
                    listener.onFailure();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg)
            {
                // On a transport failure the URL, error message and exception code are logged, a
                // generic failure text is shown, the dialog is closed and the listener is told.
                LogUtils.i(url + "请求异常 :" + error.getMessage() + error.getExceptionCode());
                ToastUtils.showToast(BaseActivity.this, getResources().getString(R.string.msg_get_info_failed));
                dismissProgressDialog();
                listener.onFailure();
            }

        };
        // True means the request was queued, not that it succeeded; the outcome arrives later
        // through the callback.
        httpUtils.send(method, url, params, callBack);
        return true;
    }

    /**
     * Layout resource that onCreate inflates through DataBindingUtil.
     */
    public abstract int getLayoutId();

    /**
     * Called at the end of onCreate, after the binding, the injected views and all helpers exist.
     */
    public abstract void initData();

    /**
     * Sets LENGTH_LONG on the shared toast; showToast later changes only the text, so the long
     * duration carries over to those toasts.
     */
    public void showLongToast(String msg)
    {
        if(toast == null)
        {
            toast = Toast.makeText(this.getApplicationContext(), msg,
                    Toast.LENGTH_LONG);
        }
        else
        {
            toast.setText(msg);
            toast.setDuration(Toast.LENGTH_LONG);
        }

        toast.show();
    }

    /**
     * Abstract hook that receives a view; BaseActivity's own code does not call it.
     */
    public abstract void setViewOnClickListen(View focusView);

    public void showProgressDialog()
    {
        showProgressDialog(true);
    }

    /**
     * Does nothing when there is no dialog or it is hidden; any exception from dismiss is ignored.
     */
    public void dismissProgressDialog()
    {
        try
        {
            if(ObjectUtils.isNotNull(progressDialog)
                    && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        }
        catch(Exception e)
        {
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Caches the application context on the first call.
     */
    public Context getAppContext()
    {
        if(appContext == null)
        {
            appContext = this.getApplication().getApplicationContext();
        }
        return appContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Locks the orientation to portrait before the content view is set.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // ViewUtils.inject runs after this, so annotated fields bind against the data-bound
        // content view.
        binding = DataBindingUtil.setContentView(this, getLayoutId());
        ViewUtils.inject(this);

        AppManager.getInstance().addActivity(this);

        bitmapUtils = new BitmapUtils(this);
        httpUtils = new HttpUtils();
        // Cache expiry of 1000 * 10 = 10,000 ms, four request threads, no retries and a cache size
        // of 1024 * 5 = 5120.
        httpUtils.configCurrentHttpCacheExpiry(1000 * 10);
        httpUtils.configRequestRetryCount(0);// 重试次数
        httpUtils.configRequestThreadPoolSize(4);// 线程池大小
        httpUtils.configHttpCacheSize(1024 * 5);//缓存大小
        // Subclasses such as BaseTitleActivity save records through this helper; debug logging is
        // switched on.
        dbUtils = DbUtilsHelper.getDbUtils(this);
        dbUtils.configDebug(true);

        // Runs last, so the abstract hook sees every helper already initialised.
        initData();
    }

    @Override
    protected void onDestroy()
    {
        LogUtils.d("===========>onDestroy");
        // The dialog is dismissed before super.onDestroy, and the shared toast is cancelled after
        // it.
        dismissProgressDialog();
        super.onDestroy();
        if(ObjectUtils.isNotNull(toast))
        {
            toast.cancel();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Pairs with MobclickAgent.onResume in onResume so the analytics agent sees each pause and
        // resume of this screen.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /**
     * 记录请求日志
     *
     * @param params
     */
    private void logRequest(HttpRequest.HttpMethod method, String url, RequestParams params,
                            Class<? extends Object> clazz)
    {
        try
        {
            if(params != null)
            {
                // Reads the private bodyParams field of RequestParams by reflection; if the lookup
                // throws, the method, URL and type lines are skipped as well, because they share
                // the same try.
                Field field = RequestParams.class.getDeclaredField("bodyParams");
                field.setAccessible(true);
                Object object = field.get(params);
                LogUtils.i(this.getApplication().getPackageName() + "请求参数 :"
                        + (object == null ? "null" : object.toString()));
            }

            LogUtils.i(this.getApplication().getPackageName() + "请求方式 :"
                    + method);
            LogUtils.i(this.getApplication().getPackageName() + "指定连接 :"
                    + url);
            LogUtils.i(this.getApplication().getPackageName() + "映射类型 :"
                    + clazz.getName());

        }
        catch(Exception e)
        {
            ThrowableExtension.printStackTrace(e);
        }
    }

}

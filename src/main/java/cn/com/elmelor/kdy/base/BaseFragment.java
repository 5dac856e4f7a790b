/*
 * Mirrors the activity base for fragments. onCreateView creates the fragment's own HttpUtils and
 * BitmapUtils, inflates getLayoutId through data binding (or plainly if that throws), injects
 * views and calls initData before returning the root. requestData checks connectivity, logs the
 * request and unwraps the same errorcode, errormsg and data JSON envelope, but drops replies once
 * the fragment is no longer added. httpUtils is assigned only in onCreateView, so sendRequest and
 * requestData depend on the view having been created first. The toast helpers share one Toast
 * built on the activity's application context.
 */
package cn.com.elmelor.kdy.base;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.com.elmelor.kdy.bean.json.Base;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.task.RequestListener;
import cn.com.elmelor.kdy.ui.view.dialog.LoadingDialog;

import com.alibaba.fastjson.JSONObject;
import com.melnodex.lib.util.NetworkUtils;
import com.melnodex.lib.util.ObjectUtils;
import com.melnodex.lib.util.ToastUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.lang.reflect.Field;

public abstract class BaseFragment extends Fragment
{
    public BitmapUtils bitmapUtils;
    /**
     * Null until onCreateView runs; a new instance replaces it on each view creation.
     */
    private HttpUtils httpUtils;
    public LoadingDialog progressDialog;
    public ViewDataBinding binding;

    public boolean enabled = true;
    private Toast toast = null;

    private Context appContext = null;// Application Context 常用

    /**
     * The first call creates a short toast and later calls only swap its text; getActivity() must
     * be non-null.
     */
    public void showToast(int resId)
    {
        if(toast == null)
        {
            toast = Toast.makeText(this.getActivity()
                            .getApplicationContext(), resId,
                    Toast.LENGTH_SHORT);
        }
        else
        {
            toast.setText(resId);
        }

        toast.show();
    }

    /**
     * 记录请求日志
     *
     * @param method
     * @param url
     * @param params
     * @param clazz
     */
    private void logRequest(HttpRequest.HttpMethod method, String url, RequestParams params,
                            Class<? extends Object> clazz)
    {
        try
        {

            if(params != null)
            {
                // Reflective read of the private bodyParams field; a failure here also skips the
                // remaining log lines.
                Field field = RequestParams.class.getDeclaredField("bodyParams");
                field.setAccessible(true);
                Object bodyParams = field.get(params);
                LogUtils.i(this.getActivity().getPackageName() + "请求参数 :"
                        + (bodyParams == null ? "null" : bodyParams.toString()));
            }

            LogUtils.i(this.getActivity().getPackageName() + "请求方式 :" + method
                    + "");
            LogUtils.i(this.getActivity().getPackageName() + "指定连接 :" + url
                    + "");
            LogUtils.i(this.getActivity().getPackageName() + "映射类型 :"
                    + clazz.getName() + "");
        }
        catch(Exception e)
        {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void sendRequest(HttpRequest.HttpMethod httpMethod, String url, RequestParams params, final RequestCallBack<String> callBack)
    {
        // 判断网络情况
        if (!NetworkUtils.isNetworkConnected(this.getActivity()))
        {
            // Offline: the caller's callback is cancelled directly and nothing is sent.
            showToast(R.string.link_network_failure);
            // 取消自身
            callBack.onCancelled();
            return;
        }

        // 如果请求这里还要加缓存，可以这里做操作
        httpUtils.send(httpMethod, url, params, callBack);
    }

    /**
     * While no dialog is showing, each call builds a new LoadingDialog with the given flag and
     * replaces the field, unlike the no-argument overload, which reuses one.
     */
    public void showProgressDialog(boolean output)
    {
        if(progressDialog != null && progressDialog.isShowing())
        {
            return;
        }
        progressDialog = LoadingDialog.create(this.getActivity(), output);
        progressDialog.show();
    }

    /**
     * Defaults raw to false.
     */
    public boolean requestData(HttpRequest.HttpMethod method, String url,
                               RequestParams params, RequestListener listener)
    {
        return requestData(method, url, params, false, listener);
    }

    /**
     * onStart below is empty, so this path never shows a dialog itself, but onSuccess and
     * onFailure still dismiss one that the caller showed.
     */
    public boolean requestData(HttpRequest.HttpMethod method, final String url,
                               RequestParams params, final boolean raw, final RequestListener listener)
    {
        // 判断网络情况

        if(!NetworkUtils.isNetworkConnected(this.getActivity()))
        {
            // The listener gets no callback when offline; false is the only signal.
            showToast(R.string.link_network_failure);
            return false;
        }

        // Base.class is only printed by logRequest.
        logRequest(method, url, params, Base.class); // 留下请求记录


        RequestCallBack<String> callBack = new RequestCallBack<String>()
        {

            @Override
            public void onStart()
            {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                // Dismissed before the isAdded check, so the dialog closes even when the reply is
                // dropped.
                dismissProgressDialog();
                // A fragment that has left its activity takes no reply.
                if(!isAdded())
                {
                    return;
                }

                String result = responseInfo.result;
                if(TextUtils.isEmpty(result))
                {
                    // An empty body ends here with no listener callback at all.
                    return;
                }
                // Parsing happens before the raw check, so raw responses must still be JSON
                // objects; a body that doesn't parse counts as a failure.
                JSONObject object;
                try
                {
                    object = JSONObject.parseObject(result);
                }
                catch(Exception e)
                {
                    ToastUtils.showToast(BaseFragment.this.getActivity(), "数据解析异常");
                    listener.onFailure();
                    return;
                }
                String errorcode = object.getString("errorcode");
                String errormsg = object.getString("errormsg");
                LogUtils.i("请求回馈 全部数据:" + result);
                // Raw mode hands over the full body whatever errorcode says, so an error envelope
                // still goes to onSuccess.
                if(raw)
                {
                    listener.onSuccess(result);
                    return;
                }
                // Only "0000" succeeds and delivers the data field as a string; a missing
                // errorcode counts as failure.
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
                    // The error text is toasted only when non-empty; onFailure fires either way.
                    if(!TextUtils.isEmpty(errormsg))
                    {
                        ToastUtils.showToast(BaseFragment.this.getActivity(),
                                errormsg);
                    }

                    listener.onFailure();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg)
            {
                // Both the exception details and msg are logged at error level.
                LogUtils.e(url + "请求异常 :" + error.getMessage()
                        + error.getExceptionCode());

                LogUtils.e(url + "请求异常 :" + msg
                );

                // A detached fragment only closes the dialog; the toast and the listener are
                // skipped because getResources needs an attached fragment.
                if(!isAdded())
                {
                    dismissProgressDialog();
                    return;
                }
                ToastUtils.showToast(BaseFragment.this.getActivity(),
                        getResources().getString(R.string.msg_get_info_failed));
                dismissProgressDialog();
                listener.onFailure();
            }

        };
        // True means the request was queued, not that it succeeded.
        httpUtils.send(method, url, params, callBack);
        return true;
    }

    public abstract int getLayoutId();

    /**
     * Called inside onCreateView before the root is returned, so getView() still returns null
     * during it.
     */
    public abstract void initData();

    /**
     * Switches the shared toast to LENGTH_LONG; later showToast calls keep that duration, since
     * they only change the text.
     */
    public void showLongToast(String msg)
    {
        if(toast == null)
        {
            toast = Toast.makeText(this.getActivity()
                            .getApplicationContext(), msg,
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
     * Creates the dialog once through the single-argument LoadingDialog.create and reuses it while
     * it exists.
     */
    public void showProgressDialog()
    {
        if(ObjectUtils.isNull(progressDialog))
        {
            progressDialog = LoadingDialog.create(this.getActivity());
        }
        else
        {
            if(progressDialog.isShowing())
            {
                return;
            }
        }

        progressDialog.show();
    }

    public void showLoading()
    {
        showProgressDialog();
    }

    /**
     * Does nothing when no dialog exists or it is already hidden.
     */
    public void dismissProgressDialog()
    {
        if(ObjectUtils.isNotNull(progressDialog)
                && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }


    /**
     * Returns the application context, not the hosting activity, cached on first use; the first
     * call needs an attached activity.
     */
    @Override
    public Context getContext()
    {
        if(appContext == null)
        {
            appContext = this.getActivity().getApplication().getApplicationContext();
        }
        return appContext;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Each view creation gets a fresh HttpUtils with a 10,000 ms cache expiry (1000 * 10).
        httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(1000 * 10);
        bitmapUtils = new BitmapUtils(getActivity());
        View rootView = null;
        try
        {
            // Any exception here, including a NullPointerException from a null binding, falls back
            // to plain inflation; subclasses must not rely on binding in that case.
            binding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false);
            rootView = binding.getRoot();
        }catch (Exception e)
        {
            rootView = inflater.inflate(getLayoutId(), container, false);
        }

        // Injection targets rootView because the fragment's own view is not set until this method
        // returns.
        ViewUtils.inject(this, rootView);
        initData();
        return rootView;
    }
}

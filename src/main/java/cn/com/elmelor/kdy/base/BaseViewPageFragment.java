/*
 * Bases pager pages that load their data lazily: loadData runs only when the view exists and the
 * page is visible to the user. That check runs after onCreateView and on every setUserVisibleHint
 * change. viewCreated and dataLoaded track the state and are reset in onDestroyView, so a
 * recreated view loads again. It carries the same toast, dialog and sendRequest helpers as the
 * other fragment base, with its own HttpUtils created in onCreateView.
 */
package cn.com.elmelor.kdy.base;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.view.dialog.LoadingDialog;

import com.melnodex.lib.util.NetworkUtils;
import com.melnodex.lib.util.ObjectUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public abstract class BaseViewPageFragment extends Fragment
{
    public BitmapUtils bitmapUtils;
    /**
     * Null until onCreateView, so sendRequest needs the view to exist first.
     */
    private HttpUtils httpUtils;
    public LoadingDialog progressDialog;
    public ViewDataBinding binding;

    public boolean enabled = true;
    private Toast toast = null;

    private Context appContext = null;// Application Context 常用
    protected boolean viewCreated = false;
    protected boolean dataLoaded = false;
    private View rootView;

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

    public void sendRequest(HttpRequest.HttpMethod httpMethod, String url, RequestParams params, final RequestCallBack<String> callBack)
    {
        // 判断网络情况
        if (!NetworkUtils.isNetworkConnected(this.getActivity()))
        {
            showToast(R.string.link_network_failure);
            // 取消自身
            callBack.onCancelled();
            return;
        }

        // 如果请求这里还要加缓存，可以这里做操作
        httpUtils.send(httpMethod, url, params, callBack);
    }

    public void showToast(String msg)
    {
        if(toast == null)
        {
            toast = Toast.makeText(this.getActivity()
                            .getApplicationContext(), msg,
                    Toast.LENGTH_SHORT);
        }
        else
        {
            toast.setText(msg);
        }

        toast.show();
    }

    /**
     * While no dialog is showing, each call builds a new LoadingDialog with the given flag and
     * replaces the field.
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

    public abstract int getLayoutId();
    //初始化View
    public abstract void initView();
    //加载数据
    protected abstract void loadData();

    /**
     * Empty hook, called only when the page turns invisible after it has loaded data at least
     * once.
     */
    protected void onInvisible()
    {

    }

    /**
     * Example: the page is off-screen when its view is created, so nothing happens; the user
     * swipes to it, setUserVisibleHint(true) calls loadData and sets dataLoaded; swiping away
     * calls onInvisible. Every visible hint calls loadData again, not only the first.
     */
    private void loadDataIfVisible()
    {
        if(!viewCreated)
        {
            return;
        }
        if(getUserVisibleHint())
        {
            loadData();
            dataLoaded = true;
        }
        else
        {
            if(dataLoaded)
            {
                onInvisible();
            }
        }
    }

    public void dismissProgressDialog()
    {
        if(ObjectUtils.isNotNull(progressDialog)
                && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }



    /**
     * Returns the cached application context rather than the activity; the first call needs an
     * attached activity.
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
        httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(1000 * 10);
        bitmapUtils = new BitmapUtils(getActivity());

        try
        {
            binding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false);
            rootView = binding.getRoot();
        }catch (Exception e)
        {
            // Any exception from data binding, including a null binding, falls back to plain
            // inflation.
            rootView = inflater.inflate(getLayoutId(), container, false);
        }

        ViewUtils.inject(this, rootView);
        // viewCreated is set only after initView, so a visibility change during initView cannot
        // trigger loadData early.
        initView();
        viewCreated = true; // 标识 Fragment view 已经初始化完成。
        loadDataIfVisible();

        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Cleared so that a recreated view loads its data again.
        viewCreated = false;
        dataLoaded = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        // May be called before onCreateView; viewCreated is then false, and loading waits until
        // the view exists.
        super.setUserVisibleHint(isVisibleToUser);
        loadDataIfVisible();
    }
}

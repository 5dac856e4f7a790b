/*
 * Downloads role data and DtpzDialogBean data with POST requests, replaces the matching local
 * tables, then tells a TaskCallback once both sets are present. syncAll fires both requests
 * without waiting for either. Each response passes through postData, which checks its status and
 * hands the data string to a per-request RequestListener; that listener writes the table and sets
 * roleDataLoaded or dialogDataLoaded. listener.execute runs only once both flags are true. Errors
 * reach the TaskCallback as onMessage text, and failCount, which each request raises, limits how
 * often database errors are reported.
 */
package cn.com.elmelor.kdy.utils.http;

import android.content.Context;

import cn.com.elmelor.kdy.bean.DtpzDialogBean;
import cn.com.elmelor.kdy.bean.RoleInfoBean;
import cn.com.elmelor.kdy.bean.json.BaseOther;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.db.DbUtilsHelper;
import cn.com.elmelor.kdy.task.RequestListener;
import cn.com.elmelor.kdy.task.TaskCallback;
import cn.com.elmelor.kdy.ui.DdpApplication;
import cn.com.elmelor.kdy.utils.DataSyncUtils;
import cn.com.elmelor.kdy.utils.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melnodex.lib.util.NetworkUtils;
import com.melnodex.lib.util.PrefsHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

/**
 * 权限数据及DtpzDialogBean数据同步
 */
public class DataSyncManager {

    /**
     * Overwritten by each create call, so it points at the most recently built manager.
     */
    public static DataSyncManager instance;
    private HttpUtils httpUtils;
    private DbUtils dbUtils;		//SQLite访问模块，提供了简单灵活的查询和对象关系映射以及直接执行SQL语句功能
    private Context context;
    private TaskCallback listener;
    private int cacheDays = 1;		//缓存周期 默认一天
    private long cacheExpiry = 0;             //变量缓存时间间隔
    private String downloadTime;
    private int syncCount = 0;
    /**
     * Raised by every postData call and reset to 0 after a database error is reported by one of
     * the sync callbacks.
     */
    private int failCount = 0;
    /**
     * Neither flag is ever reset to false, so once both are set, every later successful response
     * on this object calls execute again.
     */
    private boolean roleDataLoaded = false;
    private boolean dialogDataLoaded = false;

    public DataSyncManager(Context context) {
        this.context = context;
        // One day gives 1*60*60*24*1000 = 86,400,000 ms, computed in int arithmetic and then
        // widened to long.
        cacheExpiry = cacheDays * 60 * 60 * 24 * 1000;
        initHttp();
    }

    public static DataSyncManager create(Context ctx) {
        instance = new DataSyncManager(ctx);

        return instance;
    }

    /**
     * 以post请求获取数据
     * type=1时按BaseOther解析，type=2时按errorcode/data格式解析，
     * 成功后将data交给callback处理
     * 通过RequestCallBack<String>获取响应的数据
     *
     * @param type
     * @param url
     * @param params
     * @param callback
     */
    private void postData(final int type, String url, RequestParams params, final RequestListener callback) {
        // Counted before sending, so once syncAll has issued both requests failCount is 2.
        failCount++;
        @SuppressWarnings("rawtypes")
        RequestCallBack requestCallBack = new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    String resultT = responseInfo.result;
                    Integer isadmin;
                    // Type 1 responses need status 1, and all other types need errorcode "0000".
                    // Any other response is reported to the listener, and the callback is not called.
                    if (type == 1) {
                        //将请求返回的数据parse转换成BaseOther类型
                        BaseOther base = JSON.parseObject(resultT, BaseOther.class);
                        if (base.getStatus() != 1) {
                            LogUtils.e(base.getMsg());
                            if (listener != null) {
                                listener.onMessage("请重试");
                            }
                        } else {
                            isadmin = base.getIsadmin();
                            // isadmin is stored before the data is handed on, so it is saved even
                            // if the role list then fails to parse.
                            PrefsHelper.putWithFallback(context, DdpApplication.getAppContext(), "isadmin", isadmin);
                            // The callback sets its flag before the check below, so whichever of
                            // the two responses arrives last triggers execute, provided both have
                            // set their flags.
                            callback.onSuccess(base.getData());
                            if (listener != null && roleDataLoaded && dialogDataLoaded) {
                                listener.execute();
                                PrefsHelper.put(context, "downtime", downloadTime);
                                LogUtils.i("所有数据下载完成");
                            }
                        }
                    } else {
                        //use alibaba fastjson
                        JSONObject obj = JSONObject.parseObject(resultT);
                        //如果成功，则将data数据传给callback处理
                        if ("0000".equals(obj.getString("errorcode"))) {
                            String data = obj.getString("data");
                            callback.onSuccess(data);
                            if (listener != null && roleDataLoaded && dialogDataLoaded) {
                                listener.execute();
                                PrefsHelper.put(context, "downtime", downloadTime);
                                LogUtils.i("所有数据下载完成");
                            }
                        } else if (listener != null) {
                            listener.onMessage("请重试");
                        }
                    }
                    LogUtils.i("requestDownloadData  完成 " + resultT);
                } catch (Exception e) {
                    // Parse and callback exceptions are reported to the listener.
                    ThrowableExtension.printStackTrace(e);
                    // Also catches exceptions thrown by the callback. syncRoles catches only
                    // DbException, so a role list that fails to parse ends up here as "请重试".
                    if (listener != null) {
                        listener.onMessage("请重试");
                    }
                }
            }

            @Override
            public void onStart() {
                LogUtils.i("requestDownloadData  start ");
            }

            @Override //请求失败的时候
            public void onFailure(HttpException error, String msg) {
                // Network failures only send a message; postData never calls the RequestListener's
                // onFailure, so the role listener's onFailure does not run from here.
                if (listener != null) {
                    listener.onMessage("网络异常请重试");
                }
                LogUtils.i("requestDownloadData  异常 " + msg);
            }
        };
        //HttpMethod.POST为post请求
        //url指定连接
        //params请求参数
        //request回调
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, requestCallBack);
    }

    /**
     * 初始化httpUtils的设置
     */
    private void initHttp() {
        // A separate client from the static one in BaseRequest, and no socket timeout is set on
        // it.
        httpUtils = new HttpUtils();
        //设置当前请求的缓存时间。
        //param expiry 过期时间 单位：毫秒。
        httpUtils.configCurrentHttpCacheExpiry(10 * 1000);
        //设置请求线程池大小。
        //param threadPoolSize
        httpUtils.configRequestThreadPoolSize(4);
        //设置Http缓存的大小
        httpUtils.configHttpCacheSize(5 * 1024);
        //设置请求重试次数。
        //param count
        httpUtils.configRequestRetryCount(0);
        //获取数据库工具
        dbUtils = DbUtilsHelper.getDbUtils(context);
    }

    /**
     * 同步权限数据和DtpzDialogBean数据
     */
    private void syncAll() {
        syncRoles();   //同步权限数据
        syncDialogs(); //同步DtpzDialogBean数据
    }

    /**
     * 同步DtpzDialogBean数据到本地数据库
     */
    public void syncDialogs() {
        //RequestParams是用于HttpUtils的参数类。
        RequestParams params = DataSyncUtils.newParams().conversionParams("k8qryPicType");
        // Type 2 requires errorcode "0000"; onSuccess then receives the data string from the
        // envelope.
        postData(2, ApiUrls.oddppsDisposeUrl, params, new RequestListener() {

            @Override
            public void onSuccess(String resultT) {
                try {
                    if (!StrUtil.isEmpty(resultT)) {
                        List<DtpzDialogBean> beans = JSONObject.parseArray(resultT, DtpzDialogBean.class);
                        // The delete and the save share one transaction; if saveAll throws,
                        // endTransaction runs in finally without setTransactionSuccessful, so the
                        // old rows stay.
                        dbUtils.getDatabase().beginTransaction();
                        try {
                            dbUtils.deleteAll(DtpzDialogBean.class);
                            dbUtils.saveAll(beans);
                            dbUtils.getDatabase().setTransactionSuccessful();
                        } finally {
                            dbUtils.getDatabase().endTransaction();
                        }
                        dialogDataLoaded = true;
                    } else {
                        //查询本地数据库
                        List<DtpzDialogBean> beans = dbUtils.findAll(DtpzDialogBean.class);
                        //本地已有数据时标记dialogDataLoaded为true
                        if (beans != null && beans.size() > 0) {
                            dialogDataLoaded = true;
                        }
                    }

                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    LogUtils.e(e.toString());
                    //错误处理
                    if (failCount >= 2 && failCount % 2 == 0) {
                        listener.onMessage("数据库异常,请重试");
                        failCount = 0;
                    }
                }

            }

        });
    }

    public void setListener(TaskCallback listener) {
        this.listener = listener;
    }

    /**
     * 同步数据到role_info数据库
     */
    public void syncRoles() {
        // The body parameters name and empCode come from the stored "employeeType" and "username"
        // preferences.
        String name = PrefsHelper.getString(context, "employeeType");
        String empCode = PrefsHelper.getString(context, "username");
        RequestParams params = new RequestParams();
        params.addBodyParameter("name", name);
        params.addBodyParameter("empCode", empCode);
        // Type 1 parses the whole body as BaseOther and requires status 1.
        postData(1, ApiUrls.roleInfoUrl, params, new RequestListener() {
            @Override
            public void onFailure() {
                LogUtils.i("mDBUtils调用权限  异常 ");
            }

            @Override
            public void onSuccess(String resultT) {
                try {
                    if (!StrUtil.isEmpty(resultT)) {
                        List<RoleInfoBean> beans = JSONObject.parseArray(resultT, RoleInfoBean.class);
                        dbUtils.getDatabase().beginTransaction();
                        try {
                            dbUtils.deleteAll(RoleInfoBean.class);
                            dbUtils.saveAll(beans);
                            dbUtils.getDatabase().setTransactionSuccessful();
                        } finally {
                            dbUtils.getDatabase().endTransaction();
                        }
                        roleDataLoaded = true;
                    } else {
                        //查看role_info数据库是否为空
                        List<RoleInfoBean> beans = dbUtils.findAll(RoleInfoBean.class);
                        if (beans != null && beans.size() > 0) {
                            roleDataLoaded = true;
                        }
                    }

                } catch (DbException e) {
                    ThrowableExtension.printStackTrace(e);
                    if (failCount >= 2 && failCount % 2 == 0) {
                        listener.onMessage("请重试");
                        failCount = 0;
                    }
                }

            }
        });
    }

    /**
     * 网络可用时同步数据，否则直接回调
     *
     * @param context
     */
    public void syncIfNetworkAvailable(Context context) {
        // Offline, listener.execute runs at once, with no sync and no flag check; the context
        // passed in is used, not the one held by this object.
        if (NetworkUtils.isNetworkConnected(context)) {
            syncAll();
        } else {
            if (listener != null) {
                listener.execute();
            }
        }
    }
}

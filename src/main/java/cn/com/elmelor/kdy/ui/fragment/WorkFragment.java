/*
 * Work-tab screen of the app. It fills two WorkTableView grids from role rows in the local
 * database and turns a tapped grid label into an Intent, often through a choice dialog, usually
 * logging a MobclickAgent event. It also shows whether local scan records are still waiting for
 * upload. A code scanned with request 1000 starts a network chain: requestServerTime fetches
 * server time, requestToken signs it and caches access_token in PrefsHelper, and queryOrder looks
 * up orderNumber with that token, clearing the token and restarting the chain on failure or 404.
 * Upload counts refresh on resume and on a WorkImgState event from EventBus, which is registered
 * in initData and unregistered in onDetach.
 */
package cn.com.elmelor.kdy.ui.fragment;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.elmelor.kdy.base.BaseFragment;
import cn.com.elmelor.kdy.bean.ErweimaBean;
import cn.com.elmelor.kdy.bean.RoleInfoBean;
import cn.com.elmelor.kdy.bean.WorkImgState;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.contacts.CommonConstant;
import cn.com.elmelor.kdy.contacts.CommonConstant.UmengEvent;
import cn.com.elmelor.kdy.db.DbUtilsHelper;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.task.RequestListener;
import cn.com.elmelor.kdy.ui.DdpApplication;
import cn.com.elmelor.kdy.ui.activity.CdsmActivity;
import cn.com.elmelor.kdy.ui.activity.DPjsmActivity;
import cn.com.elmelor.kdy.ui.activity.DjdbActivity;
import cn.com.elmelor.kdy.ui.activity.DjdbTwoActivity;
import cn.com.elmelor.kdy.ui.activity.DjsmActivity;
import cn.com.elmelor.kdy.ui.activity.DtpzActivity;
import cn.com.elmelor.kdy.ui.activity.ErweimaWzldActivity;
import cn.com.elmelor.kdy.ui.activity.FcsmActivity;
import cn.com.elmelor.kdy.ui.activity.FjsmActivity;
import cn.com.elmelor.kdy.ui.activity.HzdpzActivity;
import cn.com.elmelor.kdy.ui.activity.HzpzActivity;
import cn.com.elmelor.kdy.ui.activity.JfcsmActivity;
import cn.com.elmelor.kdy.ui.activity.JjldHsActivity;
import cn.com.elmelor.kdy.ui.activity.JjldStActivity;
import cn.com.elmelor.kdy.ui.activity.JjludanActivity;
import cn.com.elmelor.kdy.ui.activity.LcjsmActivity;
import cn.com.elmelor.kdy.ui.activity.LjpzActivity;
import cn.com.elmelor.kdy.ui.activity.LoginScanActivity;
import cn.com.elmelor.kdy.ui.activity.MberInquiryActivity;
import cn.com.elmelor.kdy.ui.activity.MipcaCaptureActivity;
import cn.com.elmelor.kdy.ui.activity.MyOrderActivity;
import cn.com.elmelor.kdy.ui.activity.OrderCentreActivity;
import cn.com.elmelor.kdy.ui.activity.OrderHandlerActivity;
import cn.com.elmelor.kdy.ui.activity.OrderHistoryActivity;
import cn.com.elmelor.kdy.ui.activity.OrderTrackActivity;
import cn.com.elmelor.kdy.ui.activity.PjqdActivity;
import cn.com.elmelor.kdy.ui.activity.PjsmActivity;
import cn.com.elmelor.kdy.ui.activity.PspzActivity;
import cn.com.elmelor.kdy.ui.activity.QssmActivity;
import cn.com.elmelor.kdy.ui.activity.SjsmActivity;
import cn.com.elmelor.kdy.ui.activity.UploadingDetailActivity;
import cn.com.elmelor.kdy.ui.activity.WeightCheckActivity;
import cn.com.elmelor.kdy.ui.activity.WmdpzActivity;
import cn.com.elmelor.kdy.ui.activity.WtjcxActivity;
import cn.com.elmelor.kdy.ui.activity.WtjsmActivity;
import cn.com.elmelor.kdy.ui.activity.WzldActivity;
import cn.com.elmelor.kdy.ui.activity.XcsmActivity;
import cn.com.elmelor.kdy.ui.activity.ZcsmActivity;
import cn.com.elmelor.kdy.ui.activity.ZdqsActivity;
import cn.com.elmelor.kdy.ui.activity.ZdsmActivity;
import cn.com.elmelor.kdy.ui.activity.ZjlrActivity;
import cn.com.elmelor.kdy.ui.activity.ZjpzActivity;
import cn.com.elmelor.kdy.ui.view.layout.WorkTableView;
import cn.com.elmelor.kdy.ui.view.picker.SuggestPopupWindow;
import cn.com.elmelor.kdy.utils.AppUtil;
import cn.com.elmelor.kdy.utils.CodeRuleMatcher;
import com.melnodex.lib.util.ToastUtils;
import cn.com.elmelor.kdy.utils.SignUtil;
import cn.com.elmelor.kdy.utils.StrUtil;
import cn.com.elmelor.kdy.utils.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melnodex.lib.util.DialogUtils;
import com.melnodex.lib.util.NetworkUtils;
import com.melnodex.lib.util.PrefsHelper;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WorkFragment extends BaseFragment {
    @ViewInject(R.id.id_actionbar_work_title)//title
    private TextView titleView;
    @ViewInject(R.id.id_work_process)
    private WorkTableView processTable;
    @ViewInject(R.id.id_work_take)
    private WorkTableView takeTable;
    @ViewInject(R.id.id_work_progress)
    private ProgressBar progressBar;//progressBar

    @ViewInject(R.id.id_work_uploading)
    private TextView uploadingText;
    @ViewInject(R.id.id_actionbar_work_notify)
    private ImageView notifyIcon;
    /**
     * Starts true. setFunctionEnabled changes it and checkFunctionEnabled reads it, gating the
     * order-handler and order-centre branches of the process table.
     */
    private boolean functionEnabled = true;//下单功能
    /**
     * Set only from a valid code scanned with request 1000, and appended to ApiUrls.ordersUrl by
     * queryOrder. It stays empty until such a scan.
     */
    private String orderNumber = "";
    private DbUtils dbUtils;
    /**
     * Static, so it outlives this fragment instance. queryOrder overwrites it with every parsed
     * order before checking the status, so it can hold an order that was never opened.
     */
    public static ErweimaBean erweimaInfo;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_work;
    }

    //是否已按服务器返回的时间重试过
    private boolean timeRetried = false;
    private long delayMillis = 1000;

    /**
     * 获取Token
     *
     * @param timestamp
     */
    private void requestToken(long timestamp, final boolean queryAfter) {
        final String now = "" + timestamp;
        String value = "" + timestamp;
        // Only the first ten digits are signed and sent. A 13-digit value such as 1234567890123
        // becomes 1234567890, while a 10-digit value passes through unchanged.
        if (value.length() > 10) {
            value = value.substring(0, 10);
        }
        // The same truncated value is both signed and placed in the query string, so the two must
        // stay in step or the signature no longer matches the timestamp.
        String sign = signTimestamp(value);
        String userid = PrefsHelper.getString(getActivity(), "username");
        RequestParams params = new RequestParams();
        params.addBodyParameter("timestamp", "");
        params.addBodyParameter("sign", "");
        params.addBodyParameter("userid", userid);
        // timestamp, sign and userid are appended straight after ApiUrls.appLoginUrl with no
        // separator before timestamp, so that URL must already end with ? or &.
        String httpRequestUrl = ApiUrls.appLoginUrl + "timestamp=" + value + "&sign=" + sign + "&userid=" + userid;
        requestData(HttpRequest.HttpMethod.GET, httpRequestUrl, null, true, new RequestListener() {
            @Override
            public void onSuccess(String result) {
                JSONObject object = JSONObject.parseObject(result);
                LogUtils.i("mResult = " + result);
                if (object != null && !object.isEmpty()) {
                    // Any code other than 200 falls to the default branch. It is written first in
                    // the switch but is only chosen when no case matches.
                    int code = object.getInteger("code");
                    switch (code) {
                        default:
                            String msg = object.getString("msg");
                            // timeRetried allows one retry per failure chain. The first failure
                            // resends with the server's now value; a second failure clears the
                            // flag and toasts msg instead of looping forever.
                            if (timeRetried) {
                                timeRetried = false;
                                ToastUtil.showTopToast(msg);// API调用失败
                                break;
                            }
                            long serverTime;
                            try {
                                // getLong returns a Long, so a missing now unboxes null and
                                // throws. The catch turns that into -1, and no retry is made.
                                serverTime = object.getLong("now");
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                                serverTime = -1;
                            }

                            // The retry keeps queryAfter, so an order lookup still follows if the
                            // retried token succeeds. When no retry is possible, timeRetried stays
                            // false and msg only reaches the log below.
                            if (serverTime != -1) {
                                timeRetried = true;
                                requestToken(serverTime, queryAfter);
                            }
                            LogUtils.e(msg);
                            break;
                        case 200:
                            String access_token = object.getString("access_token");
                            // Stored under access_token in application-context prefs.
                            // onActivityResult reads it, and queryOrder clears it before every
                            // retry.
                            PrefsHelper.put(DdpApplication.getAppContext(), "access_token", access_token);
                            // queryAfter is false for the warm-up call from initData and true when
                            // a scan or a queryOrder retry needs the order looked up right after
                            // the token arrives.
                            if (queryAfter) {
                                queryOrderByToken(access_token);
                            }
                            break;
                    }
                } else {
                    // Reached when the body parses to null or to an empty JSON object.
                    ToastUtil.showTopToast("API失败，无数据");// API调用失败
                }
            }//end onSurccess
        });
    }//end requestToken

    /**
     * Two separate retry budgets for queryOrder: authRetries counts transport failures and
     * notFoundRetries counts 404 replies. Each is reset to zero when its budget runs out, and both
     * are reset before each new scan in onActivityResult.
     */
    private int authRetries = 0;
    private int notFoundRetries = 0;

    /**
     * Used by requestToken after a fresh token arrives, and always lets queryOrder toast its
     * outcome.
     */
    private void queryOrderByToken(String token) {
        queryOrder(token, true);
    }

    /**
     * 查询下单信息
     *
     * @param token
     * @param needToast
     */
    private void queryOrder(String token, final boolean needToast) {
        showProgressDialog();
        RequestParams params = new RequestParams();
        // The token goes in a Bearer Authorization header, and the order number is appended as the
        // end of the URL. For example, number 123 requests ordersUrl followed by 123.
        params.addHeader("Authorization", "Bearer " + token);
        requestData(HttpRequest.HttpMethod.GET, ApiUrls.ordersUrl + orderNumber, params, true, new RequestListener() {
            @Override
            public void onFailure() {
                // On failure the cached token is cleared and the chain restarts from server time
                // with queryAfter true, at most twice. With counts 0 and 1 a new chain starts; the
                // third failure only resets the counter, so a later scan starts fresh.
                if (authRetries < 2) {
                    PrefsHelper.put(DdpApplication.getAppContext(), "access_token", "");
                    authRetries++;
                    requestServerTime(true);
                } else {
                    authRetries = 0;
                }
            }

            @Override
            public void onSuccess(String result) {
                JSONObject object = JSONObject.parseObject(result);
                LogUtils.i("mResult = " + result);
                // A 200 with an empty or null body falls to the else branch and shows the
                // not-yet-ordered message.
                if (object != null && !object.isEmpty()) {
                    int code = object.getInteger("code");
                    switch (code) {
                        case 200:
                            String results = object.getString("results");
                            // results may arrive empty or as the literal text null. Both are
                            // treated as no order for this number.
                            if (TextUtils.isEmpty(results) || results.equals("null")) {
                                showMessage(needToast, "该单号客户还未下单");
                            } else {
                                // The parsed order is stored in the static erweimaInfo before its
                                // status is examined.
                                erweimaInfo = JSON.parseObject(results, ErweimaBean.class);
                                if (erweimaInfo != null) {
                                    LogUtils.i("将数据展示在界面上");
                                    // Status 0 shows the cancelled message, 1 to 3 open
                                    // ErweimaWzldActivity, and any other value shows the
                                    // already-entered message. For example, status 5 only toasts.
                                    int type = erweimaInfo.getOrderStatusCode();
                                    if (type == 0) {
                                        showMessage(needToast, "订单已经取消");
                                    } else if (type == 1 || type == 2 || type == 3) {
                                        // The Intent carries no extras; the parsed order is left
                                        // in the static erweimaInfo.
                                        Intent inx = new Intent(getActivity(), ErweimaWzldActivity.class);
                                        startActivity(inx);
                                    } else {
                                        showMessage(needToast, "该单号已经录单打印");
                                    }
                                } else {
                                    showMessage(needToast, "该单号客户还未下单");
                                }
                            }
                            break;
                        case 404:
                            // A 404 is handled like a transport failure but under its own counter.
                            // The token is cleared and the chain restarts, so up to two restarts
                            // follow the first 404 before the counter resets.
                            if (notFoundRetries < 2) {
                                PrefsHelper.put(DdpApplication.getAppContext(), "access_token", "");
                                notFoundRetries++;
                                requestServerTime(true);
                            } else {
                                notFoundRetries = 0;
                            }
                            break;
                        // Other codes end the lookup without a message.
                        default:
                            break;
                    }
                } else {
                    showMessage(needToast, "该单号客户还未下单");
                }
            }//end onSurccess
        });
    }//end queryOrder

    /**
     * Toasts only when show is true and msg is non-empty. queryOrder routes every user message
     * through here together with its needToast flag.
     */
    private void showMessage(boolean show, String msg) {
        if (show && !TextUtils.isEmpty(msg)) {
            ToastUtil.showTopToast(msg);
        }
    }

    /**
     * 获取签名
     *
     * @param time
     * @return
     */
    private String signTimestamp(String time) {
        String app_key = PrefsHelper.getString(getActivity(), "username");
        // sign is SignUtil.sha1 of the ten-digit time followed directly by the stored username,
        // with no separator. For example, time 1234567890 and username u1 hash the string
        // 1234567890u1.
        String sign = SignUtil.sha1(time + "" + app_key);
        System.out.println("" + sign);
        return sign;
    }

    /**
     * 获取服务器时间
     */
    private void requestServerTime(final boolean queryAfter) {
        // Starts every token chain. The reply's uinx_timestamp, not the device clock, seeds
        // requestToken, so the signature is built from server time.
        requestData(HttpRequest.HttpMethod.GET, ApiUrls.ntpUrl, null, true, new RequestListener() {
            @Override
            public void onFailure() {
                // A transport failure only runs the default listener handling. The chain stops
                // here and no token is requested.
                super.onFailure();

            }

            @Override
            public void onSuccess(String result) {
                // The body must be a JSON object with a code field; the time is read only when
                // code is 200.
                JSONObject object = JSONObject.parseObject(result);
                LogUtils.i("mResult = " + result);
                long now = -1;
                if (object != null && !object.isEmpty()) {
                    int code = object.getInteger("code");
                    switch (code) {
                        case 200:
                            now = object.getLong("uinx_timestamp");
                            // The caller's queryAfter is passed on unchanged, so a warm-up stays a
                            // warm-up and a scan-driven chain still ends in queryOrder.
                            requestToken(now, queryAfter);//获取token
                            break;
                        default:
                            // Other codes end the chain without a message.
                            break;
                    }

                } else {
                    ToastUtil.showTopToast("API失败，时间无数据");// API调用失败
                }
            }
        });
    }//end requestServerTime


    /***
     * 通知菜单
     */
    private void showNotifyMenu() {
        // The popup is anchored to notifyIcon, is twice the icon's current width and 110 tall, and
        // is built fresh on each tap of the notify icon.
        SuggestPopupWindow popu = new SuggestPopupWindow(getActivity(), notifyIcon, notifyIcon.getWidth() * 2, 110);
        String[] menuStr = new String[]{"", ""};
        popu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 2 opens the scanner with request code 200, which onActivityResult
                // routes to tracking or login. Position 1 shows the no_open string. The popup is
                // dismissed after any choice, including the default branch.
                switch (position) {
                    case 2:
                        Intent cIntent = new Intent(getActivity(), MipcaCaptureActivity.class);
                        startActivityForResult(cIntent, 200);
                        break;
                    case 1:
                        showToast(R.string.no_open);
                        break;
                    default:
                        break;
                }
                popu.dismiss();
            }
        });
        popu.show(menuStr, true);

    }


    /**
     * 加载菜单
     */
    private void loadRoleTables() {
        try {
            // All role rows are read in one query. A DbException here skips the rest of the
            // method, leaving both tables as they were.
            List<RoleInfoBean> roleInfos = DbUtilsHelper.getDbUtils(getContext()).findAll(RoleInfoBean.class);
            List<RoleInfoBean> menuInfo = new ArrayList<>();
            List<RoleInfoBean> taskInfo = new ArrayList<>();
            try {
                if (roleInfos != null && roleInfos.size() > 0) {
                    for (RoleInfoBean item : roleInfos) {
                        // Ids are parsed as integers, so leading zeros are ignored: 0007 gives 7
                        // and goes to the process menu, while 0051 gives 51 and goes to the take
                        // table. A non-numeric id throws NumberFormatException and ends the loop;
                        // rows sorted before it are kept and later ones are dropped.
                        if (Integer.parseInt(item.id) <= 50) {
                            // A row with an empty name is shown with the lddy_str label, which
                            // both click listeners compare against.
                            if ("".equals(item.name)) {
                                item.name = getResources().getString(R.string.lddy_str);
                            }
                            menuInfo.add(item);
                        } else {
                            taskInfo.add(item);
                        }
                    }
                } else {
                    LogUtils.e("权限接口有问题");
                }
            } catch (NumberFormatException ex) {
                ThrowableExtension.printStackTrace(ex);
                LogUtils.e("权限接口有问题");
            }
            //设置任务列表
            if (PrefsHelper.getBoolean(getActivity(), "coresite")) {
                RoleInfoBean qRoles = new RoleInfoBean();
                qRoles.id = "0017";
                qRoles.name = "";
                menuInfo.add(qRoles);

                RoleInfoBean lRoles = new RoleInfoBean();
                lRoles.id = "0018";
                lRoles.name = getResources().getString(R.string.lqj_str);
                menuInfo.add(lRoles);

                RoleInfoBean zRoles = new RoleInfoBean();
                zRoles.id = "0019";
                zRoles.name = getResources().getString(R.string.zcd_str);
                menuInfo.add(zRoles);

                RoleInfoBean zxRoles = new RoleInfoBean();
                zxRoles.id = "0020";
                zxRoles.name = getResources().getString(R.string.zxc_str);
                menuInfo.add(zxRoles);

                RoleInfoBean fRoles = new RoleInfoBean();
                fRoles.id = "0021";
                fRoles.name = getResources().getString(R.string.jfc_str);
                menuInfo.add(fRoles);

                RoleInfoBean zjRoles = new RoleInfoBean();
                zjRoles.id = "0022";
                zjRoles.name = getResources().getString(R.string.zjlr_str);
                menuInfo.add(zjRoles);

                RoleInfoBean djRoles = new RoleInfoBean();
                djRoles.id = "0023";
                djRoles.name = getResources().getString(R.string.djdb_str);
                menuInfo.add(djRoles);
            }

            // Entries 0024 and 0025 are appended for every user, after any coresite entries.
            RoleInfoBean dpjRoles = new RoleInfoBean();
            dpjRoles.id = "0024";
            dpjRoles.name = getResources().getString(R.string.dpj_str);
            menuInfo.add(dpjRoles);

            //二维码落单
            RoleInfoBean erweima = new RoleInfoBean();
            erweima.id = "0025";
            erweima.name = getResources().getString(R.string.erwei_ld_str);
            menuInfo.add(erweima);

            RoleInfoBean defaultRole = new RoleInfoBean();
            defaultRole.id = "0026";
            defaultRole.name = "";
            // Inserted at index 0, so 0026 always heads the menu and every other entry shifts one
            // place along.
            menuInfo.add(0, defaultRole);

            // The tables are filled only after the menu is complete. takeTable gets only database
            // rows whose ids are above 50, with no fixed entries.
            processTable.setTableTextInfo(menuInfo);
            takeTable.setTableTextInfo(taskInfo);
        } catch (DbException e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * 刷新上传数量
     */
    private void refreshUploadCount() {
        // Nine record tables are projected to a common id, isupload and scanMan shape, each naming
        // its own employee column, so one outer filter applies to all of them. UNION drops
        // duplicate triples, so identical rows from two tables are counted once.
        StringBuffer strBuilder = new StringBuffer().append("select count(*) as numbers from(")
                .append("select a.id,a.isupload,a.scanMan from DDPPS_OPT_INFO AS a ")
                .append("union select d.id,d.isupload,d.scanMan from DDPPS_OPT_IMG AS d ")
                .append("union select c.id,c.isupload,c.take_piece_employee as scanMan from DDPPS_IDCARDINFO as c ")
                .append("union select k.id,k.isupload,k.SCAN_MAN as scanMan from DDPPS_CHECK as k ")
                .append("union select lu.id,lu.isupload,lu.scanMan  from DDPPS_LUDAN AS lu ")
                .append("union select e.id,e.isupload,e.recordName as scanMan from problem_img AS e ")
                .append("union select liu.id,liu.isupload,liu.scanMan from LCJ_INFO AS liu ")
                .append("union select zj.id,zj.isupload,zj.scanMan from ZJ_INFO AS zj ")
                .append("union select p.id,p.isupload,p.registerMan as scanMan from problem AS p ) mytable ")
                .append("where isupload = 0 and scanMan = ? ");
        // Concatenation turns a null name into the text null rather than binding null as the
        // parameter.
        String empName = "" + PrefsHelper.getString(getContext(), "empname");
        try {
            // dbUtils is assigned in initData, and this query reads it without a null check.
            Cursor cursor = dbUtils.execQuery(new SqlInfo(strBuilder.toString(), empName));
            int newCount = 0;
            // count(*) yields one row, so the loop runs once and newCount takes that row's numbers
            // value. If no row comes back, newCount stays 0.
            while (cursor.moveToNext()) {
                newCount = cursor.getInt(cursor.getColumnIndex("numbers"));
            }
            cursor.close();
            Drawable drawable;
            // Any pending record switches the upload icon to the orange variant; a count of zero
            // restores the plain one.
            if (newCount > 0) {
                drawable = getResources().getDrawable(R.mipmap.index_upload_orange);
            } else {
                drawable = getResources().getDrawable(R.mipmap.index_upload);
            }
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            uploadingText.setCompoundDrawables(null, drawable, null, null);
        } catch (DbException e) {
            // On a database error the icon keeps its previous state.
            LogUtils.e("");
        }
    }


    @Override
    public void initData() {
        processTable.setOnItemClickListener(new ProcessTableClickListener());
        takeTable.setOnItemClickListener(new TakeTableClickListener());
        Drawable drawable = getResources().getDrawable(R.drawable.draw_progress_horizontal);
        progressBar.setProgressDrawable(drawable);
        String empName = PrefsHelper.getString(getActivity(), "empname");
        String siteName = PrefsHelper.getString(getActivity(), "sitename");
        // The title is the site name directly followed by the employee name, both from prefs.
        titleView.setText(siteName + "" + empName);
        // Menus are built before dbUtils is stored here; loadRoleTables gets its own DbUtils
        // through DbUtilsHelper.
        loadRoleTables();//加载任务表单
        dbUtils = DbUtilsHelper.getDbUtils(getContext());
        // Paired with unregister in onDetach. uploadSuccessChangerImg receives events only from
        // this point.
        EventBus.getDefault().register(this);
        // Warm-up call with queryAfter false. It only fetches and caches access_token, so a later
        // scan can query at once.
        requestServerTime(false);
    }

    /**
     * 设置功能开放
     *
     * @param enable
     */
    public void setFunctionEnabled(boolean enable) {
        // Only sets the flag; nothing is redrawn, and the next tap on a gated entry reads the new
        // value.
        functionEnabled = enable;
    }

    private boolean checkFunctionEnabled() {
        // Shows a long toast when disabled and returns the flag. Callers put it after the label
        // test in an &&, so the toast appears only for a matching label.
        if (!functionEnabled) {
            showLongToast("该功能暂未开放~");
        }
        return functionEnabled;
    }

    /**
     * Returns false when the GPS provider is off, after showing a confirm dialog whose button
     * opens the system location settings with request code 3001. onActivityResult has no case for
     * 3001, so that code falls to its default branch.
     */
    private boolean checkGpsEnabled() {
        //获取手机的位置管理器服务
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean isOpenNetwork = NetworkUtils.isNetworkConnected(getActivity());
        //判断当前地位模块是否可用，也就是说GPS是否打开，（注意：不是连接上卫星了，也就是不要出现gps可用符号）
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            DialogUtils.showConfirmDialog(getActivity(), "", "请启用GPS定位。", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //这个是用来跳转到手机的GPS定位设置界面
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    //设置一个跳转请求码
                    startActivityForResult(intent, 3001);
                }
            });
            return false;
        }
        return true;
    }

    /**
     * 表格点击事件-1
     */
    class ProcessTableClickListener implements WorkTableView.OnItemClickListener2 {

        @Override
        public void onItemClick(String str) {
            // Each label check is a separate if, not an else-if, so a tapped label is tested
            // against every branch in order. Most branches log a MobclickAgent event and then
            // start an activity.
            if ("".equals(str) && checkFunctionEnabled()) {
                Intent pIntent = new Intent(getActivity(), OrderHandlerActivity.class);
                // Both order-handler branches put mode 1 or 2 under the key OrderHandlerActivity,
                // and both are gated by checkFunctionEnabled.
                pIntent.putExtra("OrderHandlerActivity", 1);
                startActivity(pIntent);
            }
            if ("".equals(str) && checkFunctionEnabled()) {
                Intent fIntent = new Intent(getActivity(), OrderHandlerActivity.class);
                fIntent.putExtra("OrderHandlerActivity", 2);
                startActivity(fIntent);
            }
            //收件
            if ("".equals(str)) {
                // With the zhejiang preference on, a two-item dialog opens. Index 0 opens
                // SjsmActivity; index 1 opens HzpzActivity only after a network and GPS check.
                // Without the preference, SjsmActivity opens directly.
                boolean isZhejiangMark = PrefsHelper.getBoolean(getActivity(), "zhejiang");
                if (isZhejiangMark) {
                    String[] menuItems = {"", ""};
                    DialogUtils.showItemsDialog(getActivity(), menuItems, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // The dialog is cancelled first, so it is gone before any toast or new
                            // screen appears.
                            dialogInterface.cancel();
                            if (which == 0) {
                                MobclickAgent.onEvent(getActivity(), UmengEvent.FUN_SJ.getEventId());
                                startActivity(new Intent(getActivity(), SjsmActivity.class));
                            } else {
                                int networkType = NetworkUtils.getNetworkType(getActivity());
                                // Network type 0 is treated as no connection and stops here with a
                                // toast.
                                if (networkType == 0) {
                                    ToastUtils.showToast(getActivity(), R.string.show_network_conn_not);
                                } else {
                                    // checkGpsEnabled has already shown its own dialog when it
                                    // returns false, so this branch just returns.
                                    boolean isGpsEnable = checkGpsEnabled();
                                    if (!isGpsEnable) {
                                        return;
                                    }
                                    MobclickAgent.onEvent(getActivity(), UmengEvent.FUN_HZPZ.getEventId());
                                    startActivity(new Intent(getActivity(), HzpzActivity.class));
                                }
                            }
                        }
                    });
                } else {
                    MobclickAgent.onEvent(getActivity(), UmengEvent.FUN_SJ.getEventId());
                    startActivity(new Intent(getActivity(), SjsmActivity.class));
                }
            }
            //发件
            if ("".equals(str)) {
                MobclickAgent.onEvent(getActivity(), UmengEvent.FUN_FJ.getEventId());
                startActivity(new Intent(getActivity(), FjsmActivity.class));
            }
            //到件
            if ("".equals(str)) {
                MobclickAgent.onEvent(getActivity(), UmengEvent.FUN_DJ.getEventId());
                startActivity(new Intent(getActivity(), DjsmActivity.class));
            }
            //派件
            if ("".equals(str)) {
                MobclickAgent.onEvent(getActivity(), UmengEvent.FUN_PJ.getEventId());
                startActivity(new Intent(getActivity(), PjsmActivity.class));
            }
            //签收
            if ("".equals(str)) {
                // The sign-in and auto-sign-in branches send the event label along with the event
                // id.
                MobclickAgent.onEvent(getActivity(), UmengEvent.FUN_QS.getEventId(), UmengEvent.FUN_QS.getEventLable());
                startActivity(new Intent(getActivity(), QssmActivity.class));
            }
            //自动签收
            if ("".equals(str)) {
                MobclickAgent.onEvent(getActivity(), UmengEvent.FUN_ZDQS.getEventId(), UmengEvent.FUN_ZDQS.getEventLable());
                startActivity(new Intent(getActivity(), ZdqsActivity.class));
            }
            //下单
            if ("".equals(str) && checkFunctionEnabled()) {
                // Opening OrderCentreActivity logs no analytics event, unlike most branches.
                startActivity(new Intent(getActivity(), OrderCentreActivity.class));
            }
            //重量校核
            if ("".equals(str)) {
                MobclickAgent.onEvent(getActivity(), UmengEvent.FUN_CHECK.getEventId());
                startActivity(new Intent(getActivity(), WeightCheckActivity.class));
            }
            //录单
            if ("".equals(str)) {
                // The network type is read once. Without a connection no dialog opens, and the
                // listener below captures the value as it was when the dialog opened.
                final int networkType = NetworkUtils.getNetworkType(getActivity());
                if (networkType == 0) {
                    ToastUtils.showToast(getActivity(), R.string.show_network_conn_not);
                    return;
                }

                String[] menuItems = null;
                // The third item exists only when the sutengludan preference is true and the build
                // is not the Huisen package, so index 2 below is reachable only then.
                boolean isSutengLuDanPrintEnable = PrefsHelper.getBoolean(getActivity(), "sutengludan").booleanValue()
                        && !AppUtil.isHuisenPackage();

                if (isSutengLuDanPrintEnable) {
                    menuItems = new String[]{
                            "",
                            "",
                            ""
                    };
                } else {
                    menuItems = new String[]{
                            "",
                            ""
                    };
                }
                DialogUtils.showItemsDialog(getActivity(), menuItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (networkType == 0) {
                            ToastUtils.showToast(getActivity(), R.string.show_network_conn_not);
                            return;
                        }
                        // Indices 0 and 1 store false under the preference key and index 2 stores
                        // true, each before its activity starts. Index 0 opens JjldHsActivity in
                        // the Huisen package and JjludanActivity otherwise.
                        switch (which) {
                            case 1:
                                PrefsHelper.put(getActivity(), "", false);
                                MobclickAgent.onEvent(getActivity(), UmengEvent.FUN_WZLD.getEventId(), UmengEvent.FUN_WZLD.getEventLable());
                                startActivity(new Intent(getActivity(), WzldActivity.class));
                                break;
                            case 0:
                                PrefsHelper.put(getActivity(), "", false);
                                MobclickAgent.onEvent(getActivity(), UmengEvent.FUN_JJLD.getEventId(),
                                        UmengEvent.FUN_JJLD.getEventLable());
                                if (AppUtil.isHuisenPackage()) {
                                    startActivity(new Intent(getActivity(), JjldHsActivity.class));
                                } else {
                                    startActivity(new Intent(getActivity(), JjludanActivity.class));
                                }
                                break;
                            case 2:
                                PrefsHelper.put(getActivity(), "", true);
                                MobclickAgent.onEvent(getActivity(), UmengEvent.FUN_JJLD.getEventId(), "");
                                startActivity(new Intent(getActivity(), JjldStActivity.class));
                                break;
                            default:
                                break;
                        }
                        // Cancelled after the switch, so the dialog closes for every index,
                        // including an unmatched one.
                        dialog.cancel();
                    }
                });
            }
            //录单打印
            if (getResources().getString(R.string.lddy_str).equals(str)) {
                // With sutengludanprint on, both dialog items open MberInquiryActivity. They
                // differ only in the boolean stored first (false for 0, true for 1) and in the
                // event label sent.
                boolean isDisplayBluetoothItems = PrefsHelper.getBoolean(getActivity(), "sutengludanprint");
                if (isDisplayBluetoothItems) {
                    String[] items = new String[]{
                            getResources().getString(R.string.lddy_str),
                            ""
                    };
                    DialogUtils.showItemsDialog(getActivity(), items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                PrefsHelper.put(getActivity(), "", false);
                                MobclickAgent.onEvent(getActivity(), UmengEvent.FUN_PRINT.getEventId());
                                startActivity(new Intent(getActivity(), MberInquiryActivity.class));
                            } else {
                                PrefsHelper.put(getActivity(), "", true);
                                MobclickAgent.onEvent(getActivity(), UmengEvent.FUN_PRINT.getEventId(), "");
                                startActivity(new Intent(getActivity(), MberInquiryActivity.class));
                            }
                            dialog.cancel();
                        }
                    });
                } else {
                    MobclickAgent.onEvent(getActivity(), UmengEvent.FUN_PRINT.getEventId());
                    startActivity(new Intent(getActivity(), MberInquiryActivity.class));
                }
            }
            if ("".equals(str)) {
                // The first item opens WtjcxActivity with query type 1, the second with query type
                // 0, each under its own event id.
                String[] items = new String[]{
                        "",
                        ""
                };
                DialogUtils.showItemsDialog(getActivity(), items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int w) {
                        dialog.cancel();
                        if (w == 0) {
                            MobclickAgent.onEvent(getActivity(), UmengEvent.FUN_WTJ_D.getEventId());
                            startActivity(new Intent(getActivity(), WtjcxActivity.class).putExtra(WtjcxActivity.queryTypeKey, "1"));
                        } else {
                            MobclickAgent.onEvent(getActivity(), UmengEvent.FUN_WTJ_S.getEventId());
                            startActivity(new Intent(getActivity(), WtjcxActivity.class).putExtra(WtjcxActivity.queryTypeKey, "0"));
                        }
                    }
                });
            }
            if (getResources().getString(R.string.pjqd_str).equals(str)) {
                MobclickAgent.onEvent(getActivity(), UmengEvent.FUN_PJTZ.getEventId());
                startActivity(new Intent(getActivity(), PjqdActivity.class));
            }
            if (getResources().getString(R.string.lqj_str).equals(str)) {
                MobclickAgent.onEvent(getActivity(), UmengEvent.FUN_LCJ.getEventId());
                startActivity(new Intent(getActivity(), LcjsmActivity.class));
            }
            // The same two-item pattern: the first item opens ZdsmActivity with query type 1 and
            // the second opens CdsmActivity with 0, both keyed by WtjcxActivity.queryTypeKey.
            if (getResources().getString(R.string.zcd_str).equals(str)) {
                String[] items = new String[]{
                        getResources().getString(R.string.zd_str),
                        getResources().getString(R.string.cd_str)
                };
                DialogUtils.showItemsDialog(getActivity(), items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int w) {
                        dialog.cancel();
                        if (w == 0) {
                            MobclickAgent.onEvent(getActivity(), UmengEvent.FUN_ZD.getEventId());
                            startActivity(new Intent(getActivity(), ZdsmActivity.class).putExtra(WtjcxActivity.queryTypeKey, "1"));
                        } else {
                            MobclickAgent.onEvent(getActivity(), UmengEvent.FUN_CD.getEventId());
                            startActivity(new Intent(getActivity(), CdsmActivity.class).putExtra(WtjcxActivity.queryTypeKey, "0"));
                        }
                    }
                });
            }
            // The first item opens ZcsmActivity with query type 1 and the second XcsmActivity with
            // 0.
            if (getResources().getString(R.string.zxc_str).equals(str)) {
                String[] items = new String[]{
                        getResources().getString(R.string.zc_str),
                        getResources().getString(R.string.xc_str)
                };
                DialogUtils.showItemsDialog(getActivity(), items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int w) {
                        dialog.cancel();
                        if (w == 0) {
                            MobclickAgent.onEvent(getActivity(), UmengEvent.FUN_ZC.getEventId());
                            startActivity(new Intent(getActivity(), ZcsmActivity.class).putExtra(WtjcxActivity.queryTypeKey, "1"));
                        } else {
                            MobclickAgent.onEvent(getActivity(), UmengEvent.FUN_XC.getEventId());
                            startActivity(new Intent(getActivity(), XcsmActivity.class).putExtra(WtjcxActivity.queryTypeKey, "0"));
                        }
                    }
                });
            }
            // The first item opens FcsmActivity with query type 1 and the second JfcsmActivity
            // with 0; the second logs FUN_JFC.
            if (getResources().getString(R.string.jfc_str).equals(str)) {
                String[] items = new String[]{
                        getResources().getString(R.string.fc_str),
                        getResources().getString(R.string.jc_str)
                };
                DialogUtils.showItemsDialog(getActivity(), items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int w) {
                        dialog.cancel();
                        if (w == 0) {
                            MobclickAgent.onEvent(getActivity(), UmengEvent.FUN_FC.getEventId());
                            startActivity(new Intent(getActivity(), FcsmActivity.class).putExtra(WtjcxActivity.queryTypeKey, "1"));
                        } else {
                            MobclickAgent.onEvent(getActivity(), UmengEvent.FUN_JFC.getEventId());
                            startActivity(new Intent(getActivity(), JfcsmActivity.class).putExtra(WtjcxActivity.queryTypeKey, "0"));
                        }
                    }
                });
            }
            //直接录入
            if (getResources().getString(R.string.zjlr_str).equals(str)) {
                MobclickAgent.onEvent(getActivity(), UmengEvent.FUN_ZJLR.getEventId());
                startActivity(new Intent(getActivity(), ZjlrActivity.class));
            }
            if (getResources().getString(R.string.djdb_str).equals(str)) {
                // The two items open DjdbActivity or DjdbTwoActivity, each logged with both an
                // event id and a label.
                String[] items = new String[]{
                        "",
                        ""
                };
                DialogUtils.showItemsDialog(getActivity(), items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int w) {
                        dialog.cancel();
                        if (w == 0) {
                            MobclickAgent.onEvent(getActivity(), UmengEvent.FUN_DJDB.getEventId(), UmengEvent.FUN_DJDB.getEventLable());
                            startActivity(new Intent(getActivity(), DjdbActivity.class));
                        } else {
                            MobclickAgent.onEvent(getActivity(), UmengEvent.FUN_DJQFDB.getEventId(), UmengEvent.FUN_DJQFDB.getEventLable());
                            startActivity(new Intent(getActivity(), DjdbTwoActivity.class));
                        }
                    }
                });
            }
            if ("".equals(str)) {
                MobclickAgent.onEvent(getActivity(), UmengEvent.FUN_DPJ.getEventId());
                startActivity(new Intent(getActivity(), DPjsmActivity.class));
            }

            //扫描二维码落单
            if (getResources().getString(R.string.erwei_ld_str).equals(str)) {
                // Request code 1000 routes the scan result to the order-lookup path in
                // onActivityResult instead of tracking or login.
                Intent cIntent = new Intent(getActivity(), MipcaCaptureActivity.class);
                startActivityForResult(cIntent, 1000);
            }
            //我的下单
            if ("".equals(str)) {
                // Opening MyOrderActivity logs no analytics event.
                startActivity(new Intent(getActivity(), MyOrderActivity.class));
            }

        }
    }

    /**
     * 表格点击事件-2
     */
    class TakeTableClickListener implements WorkTableView.OnItemClickListener2 {
        @Override
        public void onItemClick(String str) {
            // Uses the same independent-if matching as the process table; each match logs an event
            // id and opens one activity.
            if ("".equals(str)) {
                MobclickAgent.onEvent(getActivity(), UmengEvent.FUN_LJPZ.getEventId());
                startActivity(new Intent(getActivity(), LjpzActivity.class));
            }
            if ("".equals(str)) {
                MobclickAgent.onEvent(getActivity(), UmengEvent.FUN_PSPZ.getEventId());
                startActivity(new Intent(getActivity(), PspzActivity.class));
            }
            if ("".equals(str)) {
                MobclickAgent.onEvent(getActivity(), UmengEvent.FUN_ZJPZ.getEventId());
                startActivity(new Intent(getActivity(), ZjpzActivity.class));
            }
            if ("".equals(str)) {
                MobclickAgent.onEvent(getActivity(), UmengEvent.FUN_HZDPZ.getEventId());
                startActivity(new Intent(getActivity(), HzdpzActivity.class));
            }
            if ("".equals(str)) {
                MobclickAgent.onEvent(getActivity(), UmengEvent.FUN_WMDPZ.getEventId());
                startActivity(new Intent(getActivity(), WmdpzActivity.class));
            }
            if ("".equals(str)) {
                MobclickAgent.onEvent(getActivity(), UmengEvent.FUN_DTPZ.getEventId());
                startActivity(new Intent(getActivity(), DtpzActivity.class));
            }
            // The lddy_str label is fetched once per tap. Unlike the process table, this branch
            // always opens MberInquiryActivity directly, with no dialog.
            String lddy_str = getResources().getString(R.string.lddy_str);
            if (lddy_str.equals(str)) {//录单打印
                MobclickAgent.onEvent(getActivity(), UmengEvent.FUN_PRINT.getEventId());
                startActivity(new Intent(getActivity(), MberInquiryActivity.class));
            }
            if ("".equals(str)) {
                // The network is checked before GPS, and either failing stops before the event is
                // logged.
                int cnt = NetworkUtils.getNetworkType(getActivity());
                if (cnt == 0) {
                    ToastUtils.showToast(getActivity(), R.string.show_network_conn_not);
                    return;
                }
                boolean status = checkGpsEnabled();
                if (status == false) return;
                MobclickAgent.onEvent(getActivity(), UmengEvent.FUN_HZPZ.getEventId());
                startActivity(new Intent(getActivity(), HzpzActivity.class));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored; data is read only for RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 200:
                    // Codes that match any configured code rule open OrderTrackActivity with the
                    // code under result; anything else goes to LoginScanActivity under
                    // EXTRA_LOGIN_SCAN.
                    String scanResult = data.getStringExtra("result");
                    if (CodeRuleMatcher.matchesAnyCodeRule(getActivity(), scanResult)) {
                        Intent intentResult = new Intent(getActivity(), OrderTrackActivity.class);
                        intentResult.putExtra("result", scanResult);
                        startActivity(intentResult);
                    } else {
                        Intent loginScanIntent = new Intent(getActivity(), LoginScanActivity.class);
                        loginScanIntent.putExtra(LoginScanActivity.EXTRA_LOGIN_SCAN, scanResult);
                        startActivity(loginScanIntent);
                    }
                    break;
                case 1000://二维码落单扫描
                    String pickerlud = data.getStringExtra("result");
                    if (StrUtil.isEmpty(pickerlud)) {
                        showLongToast("单号不能为空");
                    } else {
                        LogUtils.e(pickerlud + "");
                        // A code containing = keeps only what follows the first =. For example,
                        // x?no=123 gives 123 and a=b=c gives b; a code ending in = gives an empty
                        // string, which is then passed to matchesZhuRule.
                        if (pickerlud.contains("=")) {
                            String[] array = pickerlud.split("=", -1);
                            pickerlud = array[1];
                        }

                        // Only numbers accepted by matchesZhuRule start a lookup. Both retry
                        // budgets are reset, so each scan gets its own retries.
                        if (CodeRuleMatcher.matchesZhuRule(getActivity(), pickerlud)) {
                            LogUtils.e(pickerlud + "");
                            orderNumber = pickerlud;
                            String token = PrefsHelper.getString(DdpApplication.getAppContext(), "access_token");
                            notFoundRetries = 0;
                            authRetries = 0;
                            // With no cached token, the full chain runs: server time, then token,
                            // then query. Otherwise the cached token is tried first, and a failure
                            // falls back to the chain through queryOrder's retry branches.
                            if (TextUtils.isEmpty(token)) {
                                requestServerTime(true);
                            } else {
                                queryOrder(token, true);
                            }
                        } else {
                            showLongToast("请扫描正确的单号");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Nothing extra is done here; EventBus cleanup happens in onDetach.
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops WorkImgState delivery to this fragment, mirroring the registration in initData.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts are refreshed on each resume, so records uploaded from other screens show up on
        // return.
        refreshUploadCount();
    }


    /**
     * xUtils binds this handler to the five listed view ids. A new button needs both an id in this
     * list and a case below.
     */
    @OnClick({R.id.id_actionbar_work_notify, R.id.id_actionbar_work_history, R.id.id_work_richscan, R.id.id_work_uploading,
            R.id.id_work_fault})
    public void setViewOnClickListen(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.id_actionbar_work_notify://消息
                // The notify icon opens the popup menu rather than a screen.
                showNotifyMenu();
                break;
            case R.id.id_actionbar_work_history://下单历史
                intent = new Intent(getActivity(), OrderHistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.id_work_richscan:
                // Unlike the other buttons, tracking opens OrderTrackActivity with no result
                // extra, whereas the scan path in onActivityResult passes one.
                MobclickAgent.onEvent(getActivity(), CommonConstant.UmengEvent.FUN_TRACK.getEventId());
                intent = new Intent(getActivity(), OrderTrackActivity.class);
                startActivity(intent);
                break;
            case R.id.id_work_fault:
                MobclickAgent.onEvent(getActivity(), CommonConstant.UmengEvent.FUN_WTJ.getEventId());
                intent = new Intent(getActivity(), WtjsmActivity.class);
                startActivity(intent);
                break;
            case R.id.id_work_uploading://上传
                MobclickAgent.onEvent(getActivity(), CommonConstant.UmengEvent.BTN_SC.getEventId());
                intent = new Intent(getActivity(), UploadingDetailActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /***
     * EventBus通知更改work待上传数量
     *
     * @param changeMessage
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void uploadSuccessChangerImg(WorkImgState changeMessage) {
        // Only events whose eventCode equals this constant refresh the icon; any other
        // WorkImgState is ignored. Delivery on the main thread lets refreshUploadCount update
        // views directly.
        if (79465166 == changeMessage.eventCode) {
            refreshUploadCount();
        }
    }
}

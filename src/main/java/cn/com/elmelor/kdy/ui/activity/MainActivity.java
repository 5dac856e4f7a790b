/*
 * Hosts the bottom-tab home screen and sets up background work when it opens. A radio button click
 * goes through showFragment, which reuses one cached fragment per tab, and switchFragment, which
 * hides the visible fragment and adds or shows the chosen one in R.id.center_content.
 * currentFragment is the state shared by both. onCreate shows the work tab and fetches the site's
 * order switch, which decides whether the order tab shows. It also registers the connectivity
 * receiver, starts MyService, binds the push alias, syncs data and rules, cleans old files and
 * checks for updates. onDestroy undoes the receiver and the service.
 */
package cn.com.elmelor.kdy.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.db.DbUtilsHelper;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.service.MyService;
import cn.com.elmelor.kdy.ui.DdpApplication;
import cn.com.elmelor.kdy.ui.fragment.AppreciationFragment;
import cn.com.elmelor.kdy.ui.fragment.OrderFragment;
import cn.com.elmelor.kdy.ui.fragment.ParentFragment;
import cn.com.elmelor.kdy.ui.fragment.ServerFragment;
import cn.com.elmelor.kdy.ui.fragment.WorkFragment;
import cn.com.elmelor.kdy.utils.AppUpdater;
import cn.com.elmelor.kdy.utils.AppUtil;
import cn.com.elmelor.kdy.utils.DataSyncUtils;
import cn.com.elmelor.kdy.utils.StrUtil;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSONObject;
import com.melnodex.lib.util.AppManager;
import com.melnodex.lib.util.DateUtils;
import com.melnodex.lib.util.FileUtils;
import com.melnodex.lib.util.PrefsHelper;
import com.melnodex.lib.util.ToastUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Set;

public class MainActivity extends FragmentActivity {
    private String TAG = "MainActivity";
    // ui
    private Fragment currentFragment;
    /**
     * The radio button most recently checked by showFragment. It is set on each switch, so a
     * push-driven jump to the order tab also marks that button.
     */
    RadioButton checkedButton;
    /** - 根据点击的按钮切换Fragment, flag为传给订单Fragment的参数 - */
    public void showFragment(View v, int flag) {
        LogUtils.i("onClickView---fragment");
        Fragment f = null;
        switch (v.getId()) {
            case R.id.id_main_work:
                if (workFragment == null) {
                    f = new WorkFragment();
                    workFragment = f;
                } else {
                    f = workFragment;
                }
                break;
            case R.id.id_main_order:
                if (orderFragment == null) {
                    f = new OrderFragment();
                    orderFragment = f;
                } else {
                    f = orderFragment;
                }
                // 传递参数
                Bundle data = orderFragment.getArguments();
                // The same Bundle is reused on later visits, so "flag" is overwritten rather than
                // a new arguments object being set each time.
                if (data == null) {
                    data = new Bundle();
                    orderFragment.setArguments(data);
                }
                data.putInt("flag", flag);

                break;
            case R.id.id_main_serve:
                if (serverFragment == null) {
                    f = new ServerFragment();
                    serverFragment = f;
                } else {
                    f = serverFragment;
                }
                break;
            case R.id.id_main_appreciation:
                if (appreciationFragment == null) {
                    f = new AppreciationFragment();
                    appreciationFragment = f;
                } else {
                    f = appreciationFragment;
                }
                break;
            case R.id.id_main_person:
                if (personFragment == null) {
                    f = new ParentFragment();
                    personFragment = f;
                } else {
                    f = personFragment;
                }
                break;
            default:
                f = null;
                break;
        }
        checkedButton = (RadioButton) v;
        checkedButton.setChecked(true);
        switchFragment(f);
    }

    private Fragment workFragment;
    private Fragment serverFragment;
    private Fragment appreciationFragment;
    private Fragment orderFragment;
    private Fragment personFragment;

    /** - 切换Fragment的(show()隐藏前一个) - */
    private void switchFragment(Fragment fragment) {
        // Selecting the fragment that is already visible does nothing. A fragment added earlier is
        // only shown again, not added a second time, so its views survive tab switches.
        // commitAllowingStateLoss lets this run after the activity state has been saved, for
        // example from a push intent, without throwing, at the cost of that transaction possibly
        // not being restored.
        if (fragment != currentFragment) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (fragment == null) {
                transaction.add(R.id.center_content, currentFragment);
            } else {
                if (!fragment.isAdded()) {
                    transaction.hide(currentFragment).add(R.id.center_content, fragment);
                } else {
                    transaction.hide(currentFragment).show(fragment);
                }
                currentFragment = fragment;
            }
            transaction.commitAllowingStateLoss();
        }
    }

    /** - 新建一个网络状态改变的广播接收 - */
    private ConnectivityReceiver connectivityReceiver;

    /** - 创建注册网络状态改变的广播接收 - */
    private void registerConnectivityReceiver() {
        // Paired with unregisterReceiver in onDestroy. The field stays null if registration never
        // ran, which the null check there relies on.
        connectivityReceiver = new ConnectivityReceiver();
        IntentFilter connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityFilter.setPriority(1000);
        registerReceiver(connectivityReceiver, connectivityFilter);
    }

    // 极光本地推送
    private void initJPush() {
        // 极光的别名为 「站点code+empcode」
        String mAlias = PrefsHelper.getString(this, "sitecode") + PrefsHelper.getString(this, "empcode");
        // Push is resumed before the alias is set. The alias is the site code and the employee
        // code joined with no separator: site "S01" and employee "E7" give "S01E7". Only the
        // latest 3 notifications are kept.
        JPushInterface.resumePush(getApplicationContext());
        JPushInterface.setAliasAndTags(getApplicationContext(), mAlias, null, aliasCallback);
        JPushInterface.setLatestNotificationNumber(getApplicationContext(), 3);
    }

    /**
     * Only logs the result code. No code leads to a retry or a change in state.
     */
    private TagAliasCallback aliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "code = " + code;
                    LogUtils.i(logs);
                    break;
                case 6002:
                    logs = "code = " + code;
                    LogUtils.i(logs);
                    break;
            }
            logs = "code = " + code;
            LogUtils.i(logs);
        }
    };

    private boolean isExitArmed = false;

    /** - 每日首次进入或切换用户时更新数据 - */
    private void checkAppUpdate() {
        // A full sync runs at most once a day for each user. A different login on the same day
        // triggers another one: "username" compared with the remembered "username2". Both markers
        // are saved before the sync starts.
        String savedUpdateDay = PrefsHelper.getString(this, "toDay");
        String today = DateUtils.getTodayDate();
        String currentTempUsername = PrefsHelper.getString(MainActivity.this, "username");
        String savedTempUsername = PrefsHelper.getString(MainActivity.this, "username2");
        // 如果今天已更新过并且是相同用户登录,则不再重复执行更新
        if (!savedUpdateDay.equals(today) || !currentTempUsername.equals(savedTempUsername)) {
            PrefsHelper.put(MainActivity.this, "username2", currentTempUsername);
            PrefsHelper.put(this, "toDay", today);
            // 执行数据更新
            DataSyncUtils.syncAllData(this);
            LogUtils.i("执行了更新");
        }
        // 加载规则数据
        DataSyncUtils.loadMainBillRule(this);
        // The code-rule sets are loaded on every launch, whether or not the full sync ran above.
        DataSyncUtils.loadSubBillRule(this);
        DataSyncUtils.loadReceiptRule(this);
        DataSyncUtils.loadPackageRule(this);
        DataSyncUtils.loadSealBarcodeRule(this);
        DataSyncUtils.loadPlateNumberRule(this);
        DataSyncUtils.loadPlateCodeRule(this);
    }

    /** - 请求获取当前站点的单据开关---会影响到是否显示订单模块--提前加载这个功能的数据和设置 - */
    private void queryOrderSwitch() {
        // The request goes to settingsUrl with the current site code as siteCodeId.
        String newSiteCode = PrefsHelper.getString(this, "sitecode");
        String billSwitchUrl = ApiUrls.settingsUrl + "?siteCodeId=" + newSiteCode;

        // Retry count 0 means a single attempt. Any failure resets the switches and hides the
        // order tab.
        HttpUtils billSwitchHttp = new HttpUtils().configRequestRetryCount(0);
        billSwitchHttp.send(HttpRequest.HttpMethod.GET, billSwitchUrl, null, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e(msg);
                resetOrderSwitch();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Only a non-empty body that parses as JSON, has errorcode "0000" and has a
                // non-null "data" object stores the fetched switches. Every other path goes to
                // resetOrderSwitch.
                String result = responseInfo.result;
                if (!StrUtil.isEmpty(result)) {
                    JSONObject jsonResObj;
                    try {
                        jsonResObj = JSONObject.parseObject(result);
                    } catch (Exception e) {
                        LogUtils.e(e.getMessage());
                        resetOrderSwitch();
                        return;
                    }
                    String errorcode = jsonResObj.getString("errorcode");
                    String errormsg = jsonResObj.getString("errormsg");

                    LogUtils.i("mJsonObject " + jsonResObj.toString());

                    if ("0000".equals(errorcode)) {
                        JSONObject org = jsonResObj.getJSONObject("data");

                        if (org != null) {
                            try {
                                // 订单开关
                                boolean sutengludan = org.getBoolean("sutengludan");
                                // If either flag is missing, getBoolean yields null. Unboxing it
                                // throws, and the catch below resets the switches.
                                boolean sutengludanprint = org.getBoolean("sutengludanprint");
                                //保存是否有订单开关配置，顾配置而定--默认有订单按钮不配置的站点没有订单按钮
                                boolean dingdansys = true;
                                // "dingdansys" is stored as true on every successful reply,
                                // whatever the server sends.
                                PrefsHelper.putWithFallback(MainActivity.this, DdpApplication.getPrefsName(), "sutengludan", sutengludan);
                                PrefsHelper.putWithFallback(MainActivity.this, DdpApplication.getPrefsName(), "sutengludanprint", sutengludanprint);
                                PrefsHelper.putWithFallback(MainActivity.this, DdpApplication.getPrefsName(), "dingdansys", dingdansys);

                                // Once the switches are stored, visibility is decided by
                                // AppUtil.isOrderEntryHidden alone, not by the flags read here.
                                if (AppUtil.isOrderEntryHidden()) {
                                    findViewById(R.id.id_main_order).setVisibility(View.GONE);
                                } else
                                    findViewById(R.id.id_main_order).setVisibility(View.VISIBLE);

                            } catch (Exception e) {
                                LogUtils.e(e.getMessage());
                                resetOrderSwitch();
                            }
                        } else {
                            resetOrderSwitch();
                        }
                    } else {
                        resetOrderSwitch();
                    }
                } else {
                    resetOrderSwitch();
                }
            }
        });

    }

    /** - 获取单据开关失败时重置相关开关并隐藏订单按钮 - */
    private void resetOrderSwitch() {
        // Fetched switches go to false, "dingdansys" stays true and "isSt" is also cleared. The
        // order tab is hidden whatever those values are.
        PrefsHelper.putWithFallback(this, DdpApplication.getPrefsName(), "sutengludan", false);
        PrefsHelper.putWithFallback(this, DdpApplication.getPrefsName(), "sutengludanprint", false);
        PrefsHelper.putWithFallback(this, DdpApplication.getPrefsName(), "dingdansys", true);

        PrefsHelper.putWithFallback(this, DdpApplication.getPrefsName(), "isSt", false);
        findViewById(R.id.id_main_order).setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the normal dispatch, the visible fragment also receives every result, including
        // results for requests the activity itself started.
        currentFragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Time of the last back press that did not exit. It starts at 0, so the first press always
     * only shows the toast.
     */
    private long lastBackPressTime = 0;

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // Two presses within 2000 ms exit. With a press at 10000 ms, a second press at 11500 ms
        // exits. A second press at 12500 ms shows the toast again and becomes the new reference
        // time.
        if ((currentTime - lastBackPressTime) < 2000) {
            try {
                MobclickAgent.onKillProcess(this);
                AppManager.getInstance().exitApp(MainActivity.this);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                // 关闭进程
                android.os.Process.killProcess(android.os.Process.myPid());
                // Runs even when the analytics or AppManager exit calls throw. Killing the process
                // ends the app, so the lines after it are reached only if killProcess returns.
                System.exit(0);
                finish();
            }
            return;
        }
        ToastUtils.showToast(this, "再按一次退出程序");
        lastBackPressTime = currentTime;
    }

    public void onClickView(View v) {
        // Tab clicks from the layout always pass flag 0 to the order fragment.
        showFragment(v, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of the saved state means the fragment manager restores no earlier
        // fragments. The fragments created below are then the only ones in the container.
        super.onCreate(null);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);

        AppManager.getInstance().addActivity(this);

        // 默认添加工作
        workFragment = new WorkFragment();
        // With currentFragment already set to the work fragment, switchFragment(null) takes its
        // add-only branch and puts it in the container without hiding anything.
        currentFragment = workFragment;
        switchFragment(null);

        // - 提前加载订单开关设置--会影响到是否显示订单模块 -
        queryOrderSwitch();

        // - 根据订单开关设置判断显示与否 -
        boolean isShowOrder = PrefsHelper.getBoolean(this, "dingdansys");
        // This runs before the asynchronous switch query replies, so it uses the "dingdansys"
        // value stored by an earlier launch. The query callback later overrides the visibility.
        if (AppUtil.isOrderEntryHidden()) {
            findViewById(R.id.id_main_order).setVisibility(View.GONE);
        } else
            findViewById(R.id.id_main_order).setVisibility(isShowOrder ? View.VISIBLE : View.GONE);

        // - 点击推送消息后则跳转到订单Fragment界面 -
        Bundle bundle = getIntent().getExtras();
        // An intent tagged by JPushDialogActivity opens the order tab with flag 1. Otherwise the
        // work tab is selected: it is already currentFragment, so only its button gets checked.
        if (bundle != null && JPushDialogActivity.jpushTag.equals(bundle.getString(JPushDialogActivity.jpushTag))) {
            showFragment(findViewById(R.id.id_main_order), 1);
        } else { // 默认显示工作Fragment
            onClickView(findViewById(R.id.id_main_work));
        }

        // 创建注册网络状态改变的广播接收
        registerConnectivityReceiver();

        // The timed upload runs while the main screen lives; onDestroy stops it.
        startService(new Intent(this, MyService.class));

        // 极光本地推送
        try {
            // A push setup failure is only printed, so it doesn't stop the rest of startup.
            initJPush();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        // 2. 请求更新数据获取
        checkAppUpdate();

        // 3. 图片目录与数据库的清理
        DbUtils db = DbUtilsHelper.getDbUtils(this);
        // Old images under the external storage directory and expired database records are removed
        // on each launch.
        FileUtils.deleteOldFiles(Environment.getExternalStorageDirectory().getAbsolutePath() + "/alongbang/image/");
        FileUtils.deleteExpiredRecords(db);

        // 4. 进行升级版本的检查和提示
        AppUpdater.getInstance().requestVersionInfo(false,this);


        // 更新版本新增的需更新数据---是否已更新过,默认为0
        if (PrefsHelper.getInt(this, "UPDATECODE") == 0) {
            // 判断是否非第一次安装
            if (PrefsHelper.getBoolean(this, "nofirststart")) {
                // Runs a one-off full sync for an install that has opened this screen before while
                // UPDATECODE still reads 0. A fresh install skips it because "nofirststart" is set
                // only after this check.
                PrefsHelper.put(this, "UPDATECODE", 1);
                DataSyncUtils.syncAllData(this);
            }
        }

        // 标记已进入过首页
        PrefsHelper.put(this, "nofirststart", true);

    }

    @Override
    protected void onDestroy() {
        // The receiver is null if onCreate stopped before registering it, and unregistering an
        // unregistered receiver throws.
        if (connectivityReceiver != null) {
            this.unregisterReceiver(connectivityReceiver);
        }

        // Stops the service that onCreate started.
        Intent serviceIntent = new Intent(this, MyService.class);
        stopService(serviceIntent);

        super.onDestroy();
    }

    /**
     * @ClassName ConnectivityReceiver
     * @Description 网络连接状态改变的广播接收器
     */
    class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Enables the work fragment's functions when either the mobile or the Wi-Fi network is
            // connected, and disables them otherwise. Nothing happens while the work fragment is
            // not yet created.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobileNet = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNet = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo activeNet = cm.getActiveNetworkInfo();

            // The cast below assumes workFragment holds a WorkFragment, which showFragment and
            // onCreate both ensure.
            if (workFragment == null) return;
            // 无移动网络的设备上getNetworkInfo可能返回null
            if ((mobileNet != null && mobileNet.isConnected()) || (wifiNet != null && wifiNet.isConnected())) // 有网
                ((WorkFragment) workFragment).setFunctionEnabled(true);
            else
                ((WorkFragment) workFragment).setFunctionEnabled(false);
        }
    }

    // - 用户自定义的Activity接收推送跳转 -
    @Override
    protected void onNewIntent(Intent intent) {
        // Handles push taps while this activity already exists. It opens the order tab with flag
        // 1, the same path onCreate uses for a tagged launch intent.
        if (intent != null && JPushDialogActivity.jpushTag.equals(intent.getStringExtra(JPushDialogActivity.jpushTag))) {
            Log.d("用户自定义打开的Activity---->", "JPush");
            //更新单据列表
            showFragment(findViewById(R.id.id_main_order), 1);
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume so analytics can track this screen's sessions.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        // The update check runs on every resume, in addition to the version request made once in
        // onCreate.
        super.onResume();
        // 检查版本更新
        AppUpdater.getInstance().checkUpdateIfDue(this);

        MobclickAgent.onResume(this);
    }
}

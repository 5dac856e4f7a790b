/*
 * Drives sign-in for a worker account. It reads an account string and a password and checks them.
 * With no network it compares them against the saved credentials and the locally stored roles.
 * Otherwise it posts them to the server and, on success, saves the returned profile in
 * preferences, uploads a login log, runs a data sync and opens MainActivity. initData fills the
 * form from preferences and wires the listeners. onResume either requests phone-state and camera
 * permissions or shows the device identifier, which doLogin requires before it goes on. The
 * account is split into a site code (everything but the last three characters) and a
 * three-character employee code, kept in fields that uploadLoginLog also reads.
 */
package cn.com.elmelor.kdy.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.elmelor.kdy.base.BaseActivity;
import cn.com.elmelor.kdy.bean.LoginBean;
import cn.com.elmelor.kdy.bean.RoleInfoBean;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.contacts.CommonConstant;
import cn.com.elmelor.kdy.db.DbUtilsHelper;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.task.PermissionChecker;
import cn.com.elmelor.kdy.task.TaskCallback;
import cn.com.elmelor.kdy.ui.DdpApplication;
import cn.com.elmelor.kdy.utils.AppUpdater;
import cn.com.elmelor.kdy.utils.DataSyncUtils;
import cn.com.elmelor.kdy.utils.DeviceUtils;
import cn.com.elmelor.kdy.utils.StrUtil;
import cn.com.elmelor.kdy.utils.http.DataSyncManager;
import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.melnodex.lib.util.AppManager;
import com.melnodex.lib.util.DateUtils;
import com.melnodex.lib.util.DensityUtils;
import com.melnodex.lib.util.DeviceInfo;
import com.melnodex.lib.util.DialogUtils;
import com.melnodex.lib.util.EditTextUtils;
import com.melnodex.lib.util.FileUtils;
import com.melnodex.lib.util.NetworkUtils;
import com.melnodex.lib.util.PrefsHelper;
import com.melnodex.lib.util.PrefsObjectStore;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.UUID;

/**
 * 登陆界面
 */
public class LoginActivity extends BaseActivity implements View.OnTouchListener, TextView.OnEditorActionListener {
    @ViewInject(R.id.act_login_edt_username)
    private EditText usernameEdit;
    @ViewInject(R.id.act_login_edt_userpass)
    private EditText passwordEdit;
    @ViewInject(R.id.id_login_cb_userpass)
    private CheckBox passwordToggle;
    @ViewInject(R.id.act_login_btn_loging)
    private Button loginButton;
    @ViewInject(R.id.act_login_txt_numeral_new)
    private TextView numeralText;
    /**
     * Hold the values doLogin last read from the form; the online success callback compares the
     * account with the saved one and stores both.
     */
    private String username;
    private String password;
    /**
     * Device identifier, set in onResume and read again just before the online request; it is sent
     * in the login and log requests and saved to preferences on success.
     */
    private String imei;
    @ViewInject(R.id.id_login_scroll)
    private ScrollView scrollView;
    @ViewInject(R.id.act_login_txt_edition)
    private TextView editionText;
    @ViewInject(R.id.act_login_txt_defer)
    private TextView deferText;
    @ViewInject(R.id.id_jpushID)
    private TextView jpushIdText;
    /**
     * Created in initData and used by onResume, so onResume depends on initData having run first.
     */
    private PermissionChecker permissionChecker;
    /**
     * Looks up this app's own PackageInfo. When the lookup throws, the stack trace is printed and
     * null is returned instead of the exception.
     */
    private static PackageInfo getPackageInfo2(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            return pi;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return null;
    }
    /**
     * Seeded from preferences in initData, then overwritten by doLogin from the typed account;
     * uploadLoginLog sends siteCode as the site in use.
     */
    private String siteCode;
    private String empCode;

    /**
     * 日志登录接口
     */
    private void uploadLoginLog(String sitename) {
        // This local empCode hides the field and is read from preferences. The login success
        // handler writes it there just before calling this method, so it holds the three-character
        // suffix of the account.
        String empCode = PrefsHelper.getString(this, "empcode");

        String loginTime = DateUtils.getCurrentTime();
        // A new random UUID per call gives every log record its own id.
        String id = UUID.randomUUID().toString();

        // The parameters are packed by conversionParams under the "k8uploadDeviceLog" name and
        // sent to the same endpoint as the login. The result is only logged, and no screen step
        // waits for it.
        RequestParams params = DataSyncUtils.newParams()
                .add("id", id)
                .add("empCode", empCode)
                .add("loginTime", loginTime)
                .add("phoneModel", android.os.Build.MODEL)
                .add("pdaDeviceId", imei)
                .add("appVersion", getVersionName())
                .add("usesSiteName", sitename)
                .add("usesSiteCode", siteCode)
                .add("phoneVersion", android.os.Build.VERSION.RELEASE + "")
                .conversionParams("k8uploadDeviceLog");

        RequestCallBack<String> callback = new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("日志登录接口" + msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    String resultJson = responseInfo.result;
                    LogUtils.i("日志登录接口mResult: " + resultJson);
                } catch (Exception e) {
                    LogUtils.e("日志登录接口无数据 ");
                }
            }

        };
        httpUtils.send(HttpRequest.HttpMethod.POST, ApiUrls.oddppsDisposeUrl, params, callback);
    }

    /**
     * Short toast pinned to the top edge and pushed 200 pixels down; the online login uses it for
     * network, data and server error messages.
     */
    private void showToast2(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 200);
        toast.show();
    }

    /**
     * Checks the form, then takes one of two paths. Offline, it allows entry only if a local role
     * named 录单 exists and the typed values equal the saved ones. Online, it posts the credentials
     * and continues in the callback. Every early return happens before the button is disabled, so
     * the button stays enabled.
     */
    private void doLogin() {
        username = usernameEdit.getText().toString();
        password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(username)) {
            usernameEdit.setError("用户编号不允许为空!");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            passwordEdit.setError("密码不允许为空!");
            return;
        }

        // The identifier is taken from the displayed text that onResume fills in, so login is
        // blocked until onResume has shown one. The text still contains dashes, but here it is
        // only tested for emptiness.
        String imeistring = StrUtil.emptyIfNull(numeralText.getText().toString());
        if (TextUtils.isEmpty(imeistring)) {
            showToast("手机唯一标识码为空");
            return;
        }
        // When the typed account differs from the last saved one, the stored update flag,
        // head-portrait value and bitmap cache are cleared before either login path runs.
        String u=PrefsHelper.getString(this,"username");
        if(!username.equals(u)){
            PrefsHelper.putWithFallback(this, DdpApplication.getContext(), "isUpdate", "");
            PrefsHelper.putWithFallback(this, DdpApplication.getContext(), "usrHeadPortrait", "");
            BitmapUtils bitmapUtils=new BitmapUtils(this);
            bitmapUtils.clearCache();
        }
        if (!NetworkUtils.isNetworkConnected(this)) {
            String usr = PrefsHelper.getString(this, "username");
            String pass = PrefsHelper.getString(this, "userpass");
            DbUtils dbUtils = DbUtilsHelper.getDbUtils(getAppContext());
            List<RoleInfoBean> infoBeans = null;
            try {
                infoBeans = dbUtils.findAll(RoleInfoBean.class);
                // A null result is treated the same as a database error: the user is told to check
                // the network and nothing else happens.
                if (infoBeans == null) {
                    showToast("请检查网络!");
                    return;
                }
            } catch (DbException e) {
                ThrowableExtension.printStackTrace(e);
                showToast("请检查网络!");
                return;
            }
            boolean hasRole = false;
            // Offline entry depends on the presence of this one role name; any other roles alone
            // lead to the network toast.
            for (RoleInfoBean beans : infoBeans) {
                if ("录单".equals(beans.name)) {
                    hasRole = true;
                    break;
                }
            }
            if (hasRole) {
                // Compared against the account and password written by the last successful online
                // login.
                if (username.equals(usr) && password.equals(pass)) {
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                } else {
                    passwordEdit.setError("密码匹配失败!");
                }
            } else {
                showToast("请检查网络!");
            }
            return;
        }

        // The account must have at least three characters, or the split below would use a negative
        // index. For example, "123456789" gives siteCode "123456" and empCode "789".
        int totalLength = usernameEdit.length();
        if (totalLength < 3) {
            showToast("账号位数不正确");
            return;
        }
        siteCode = username.substring(0, totalLength - 3);
        empCode = username.substring(totalLength - 3, totalLength);
        imei = DeviceUtils.getDeviceImei(LoginActivity.this);

        // The "empCode" parameter carries the whole account (site prefix plus suffix), while
        // "siteCode" carries the prefix alone.
        RequestParams params = DataSyncUtils.newParams()
                .add("siteCode", siteCode)
                .add("empCode", siteCode + empCode)
                .add("barPassword", password)
                .add("pdaDeviceId", imei)
                .add("lbAppVersion", getVersionName())
                .add("lbAppLoginType", "android")
                .conversionParams("k8login");
        // onStart shows the progress dialog and disables the button. onFailure, and the finally
        // block of onSuccess, enable the button again. onCancelled only dismisses the dialog.
        RequestCallBack<String> callback = new RequestCallBack<String>() {
            @Override
            public void onCancelled() {
                super.onCancelled();
                dismissProgressDialog();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dismissProgressDialog();
                loginButton.setEnabled(true);

                showToast2("网络异常请稍后重试!");
            }

            @Override
            public void onStart() {
                showProgressDialog();
                loginButton.setEnabled(false);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // The dialog is dismissed before parsing. On success, syncAndEnter opens its
                    // own dialog.
                    dismissProgressDialog();
                    String json = responseInfo.result;
                    if (!TextUtils.isEmpty(json)) {
                        JSONObject jsonObject = JSONObject.parseObject(json);
                        String ret = jsonObject.getString("errorcode");
                        String errorMsg = jsonObject.getString("errormsg");

                        // "0000" is the success code. Any other code with a non-empty errormsg is
                        // shown in a toast; with an empty errormsg nothing is shown.
                        if ("0000".equals(ret)) {
                            //不同账号登陆
                            String usr = PrefsHelper.getString(LoginActivity.this, "username");
                            // When a different account signs in, any MainActivity still open is
                            // closed. Exceptions from AppManager are swallowed.
                            if (!username.equals(usr)) {
                                try {
                                    AppManager.getInstance().finishActivity(MainActivity.class);
                                } catch (Exception e) {
                                }
                            }

                            String data = jsonObject.getString("data");
                            LogUtils.i("登陆成功: " + data);
                            loginButton.setEnabled(true);
                            LoginBean loginBean = JSONObject.parseObject(data, LoginBean.class);
                            // These preferences are what offline login, the form prefill in
                            // initData and uploadLoginLog read later.
                            PrefsHelper.putWithFallback(LoginActivity.this, DdpApplication.getContext(), "username", username);
                            PrefsHelper.putWithFallback(LoginActivity.this, DdpApplication.getContext(), "userpass", password);
                            PrefsHelper.putWithFallback(LoginActivity.this, DdpApplication.getContext(), "imei", imei);
                            PrefsHelper.putWithFallback(LoginActivity.this, DdpApplication.getContext(), "empcode", empCode);//员工编号
                            PrefsHelper.putWithFallback(LoginActivity.this, DdpApplication.getContext(), "empname", loginBean.getEmpName());//员工名称
                            PrefsHelper.putWithFallback(LoginActivity.this, DdpApplication.getContext(), "emprole", loginBean.getEmpRole());
                            PrefsHelper.putWithFallback(LoginActivity.this, DdpApplication.getContext(), "empphone", loginBean.getEmpPhone());
                            PrefsHelper.putWithFallback(LoginActivity.this, DdpApplication.getContext(), "sitecode", loginBean.getSiteCode());
                            PrefsHelper.putWithFallback(LoginActivity.this, DdpApplication.getContext(), "sitename", loginBean.getSiteName());//分部
                            PrefsHelper.putWithFallback(LoginActivity.this, DdpApplication.getContext(), "deptname", loginBean.getDeptName());//网点分部
                            PrefsHelper.putWithFallback(LoginActivity.this, DdpApplication.getContext(), "employeeType", loginBean.getEmployeeType());//员工性质
                            // The Zhejiang flag is true exactly when blPhoto equals 1; it is
                            // stored right after.
                            loginBean.setZhejiang(loginBean.getBlPhoto() == 1);//是否为浙江
                            PrefsHelper.putWithFallback(LoginActivity.this, DdpApplication.getContext(), "zhejiang", loginBean.isZhejiang());//是否为浙江
                            PrefsHelper.putWithFallback(LoginActivity.this, DdpApplication.getContext(), "coresite", loginBean.isCoreSite());

                            // The log upload and the sync below start one after the other and are
                            // not coordinated with each other.
                            uploadLoginLog(loginBean.getSiteName());

                            syncAndEnter();
                            return;
                        } else if (!TextUtils.isEmpty(errorMsg)) {
                            showToast2(errorMsg);
                        }
                    }
                } catch (Exception e) {
                    dismissProgressDialog();
                    ThrowableExtension.printStackTrace(e);
                    showToast2("数据异常请稍后重试!");
                    return;
                } finally {
                    // Runs on every exit from onSuccess, including the return after syncAndEnter
                    // and the catch branch, so the button ends up enabled in each case.
                    loginButton.setEnabled(true);
                }
            }
        };
        // Setting zero retries keeps a failed login from being resent automatically. The setting
        // is made on the shared httpUtils instance, so later sends through it, such as
        // uploadLoginLog, use it too.
        httpUtils.configRequestRetryCount(0);
        httpUtils.send(HttpRequest.HttpMethod.POST, ApiUrls.oddppsDisposeUrl, params, callback);
    }

    /**
     * MainActivity opens only when the sync manager calls execute. onMessage hides the dialog and
     * shows the message, leaving the user on this screen.
     */
    private void syncAndEnter() {
        showProgressDialog(false);
        DataSyncManager sm = DataSyncManager.create(this);
        sm.setListener(new TaskCallback() {
            @Override
            public void execute() {
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                finish();
            }

            @Override
            public void onMessage(String msg) {
                dismissProgressDialog();
                showToast(msg);
            }
        });
        sm.syncIfNetworkAvailable(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    /**
     * Registers a one-shot global layout listener. On the next layout pass it scrolls to the
     * scroll view's height minus 105 dp, then removes itself. For example, with a 1200 px height
     * at density 2, 105 dp is 210 px, so it scrolls to y = 990.
     */
    private void scrollToInputOnLayout() {
        ViewTreeObserver obs = scrollView.getViewTreeObserver();
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int hidtop = DensityUtils.dpToPx(LoginActivity.this, 105.0F);
                int y = scrollView.getHeight();
                scrollView.smoothScrollTo(0, y - hidtop);

                // The check is needed because methods on a ViewTreeObserver that is no longer
                // alive throw IllegalStateException.
                if (scrollView.getViewTreeObserver().isAlive()) {
                    scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        };
        obs.addOnGlobalLayoutListener(listener);
    }

    /**
     * Strips dashes before sending, so "1234-5678" is shared as "12345678"; any app that accepts
     * ACTION_SEND with text/plain can receive it.
     */
    public void shareText(TextView textView) {
        String extraText = StrUtil.emptyIfNull(textView.getText().toString()).replace("-", "");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, extraText);
        intent.setType("text/plain");
        startActivity(intent);
    }

    @Override
    public void initData() {

        // This label text is replaced a few lines below by the underlined version-name span.
        editionText.setText(DeviceInfo.getAppVersion(getAppContext()));
        LogUtils.i("init1" + DeviceInfo.getAppVersion(getAppContext()));
        permissionChecker = new PermissionChecker(this);
        usernameEdit.setOnTouchListener(this);
        passwordEdit.setOnTouchListener(this);
        passwordEdit.setOnEditorActionListener(this);//回车事件
        empCode = PrefsHelper.getString(this, "empcode");
        siteCode = PrefsHelper.getString(this, "sitecode");
        // The account field is prefilled only when both codes were saved by an earlier online
        // login.
        if (!TextUtils.isEmpty(empCode) && !TextUtils.isEmpty(siteCode)) {
            String username = PrefsHelper.getString(this, "username");
            usernameEdit.setText(username);
        }
        String solidStr = getVersionName() + "版";
        SpannableString sp = new SpannableString(solidStr);
        sp.setSpan(new URLSpan(solidStr), 0, solidStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//下划线
        editionText.setText(sp);
        LogUtils.i("init2" + sp);
        String str = "清除缓存";
        SpannableString sp2 = new SpannableString(str);
        sp2.setSpan(new URLSpan(str), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//清除缓存下划线
        deferText.setText(sp2);
        // Defaults are written whenever the "nofirststart" flag is false; nothing in this class
        // sets that flag.
        if (!PrefsHelper.getBoolean(this, "nofirststart")) {
            PrefsHelper.put(this, "jpushswitch", true);
            PrefsHelper.put(this, "wifiswitch", false);
            PrefsHelper.put(this, "record_pwd_switch", false);
        }
        // Passes false here on entry, while a click on the version label passes true.
        AppUpdater.getInstance().requestVersionInfo(false, LoginActivity.this);

        boolean isRecordPwd = PrefsHelper.getBoolean(this, "record_pwd_switch");
        String  userName = StrUtil.emptyIfNull(PrefsHelper.getString(this, "username"));
        String  thisName = StrUtil.emptyIfNull(EditTextUtils.getTextString((TextView) usernameEdit));
        String  password = StrUtil.emptyIfNull(PrefsHelper.getString(this, "userpass"));
        // The saved password is filled in only when record_pwd_switch is false and the prefilled
        // account equals the saved one.
        if (!isRecordPwd && !StrUtil.isEmpty(thisName) && thisName.equals(userName)) {
            EditTextUtils.setTextIfNotEmpty(passwordEdit, password);
        }

        //密码输入框区别明文/密文
        passwordToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                passwordEdit.setInputType(isChecked ? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                    : (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));//切换输入框类型
                passwordEdit.setSelection(passwordEdit.getText().toString().length());//光标移到末尾
            }
        });
        // The string concatenation turns a null registration ID into the text "null".
        String JPushId = JPushInterface.getRegistrationID(getApplicationContext());
        jpushIdText.setText("" + JPushId);
    }

    /**
     * Reads versionName from the app's own package info; the login request, the log upload and the
     * version label use it.
     */
    public String getVersionName() {
        PackageInfo packageInfo = getPackageInfo2(this);
        return packageInfo.versionName;
    }

    /**
     * Click handler for the bound views; an id without a matching case falls to default and does
     * nothing.
     */
    @Override
    @OnClick({2131230732, 2131230980, 2131230743, 2131230740, 2131230739})
    public void setViewOnClickListen(View v) {
        switch (v.getId()) {
            case R.id.id_actionbar_theme2_break:
                finish();
                break;
            case R.id.act_login_btn_loging:
                MobclickAgent.onEvent(this, CommonConstant.UmengEvent.BTN_LOGIN.getEventId());

                doLogin();
                break;
            case R.id.id_copy_imei:
                shareText(numeralText);
                break;
            case R.id.act_login_txt_defer:
                MobclickAgent.onEvent(this, CommonConstant.UmengEvent.BTN_CLEAR.getEventId());

                // Clearing every preference removes the saved credentials, codes and the
                // "nofirststart" flag. Afterwards offline login cannot match and initData writes
                // the defaults again.
                PrefsHelper.clear(this);
                FileUtils.deleteRecursively(FileUtils.getImageCacheDir(this));
                new PrefsObjectStore(this).clear2();
                BitmapUtils cache=new BitmapUtils(this);
                cache.clearCache();
                showToast("清除成功");
                break;
            case R.id.act_login_txt_edition:
                AppUpdater.getInstance().requestVersionInfo(true, LoginActivity.this);
                break;
            case R.id.act_login_txt_phone://电话
                // After confirmation, ACTION_CALL places the call directly rather than only
                // opening the dialer.
                DialogUtils.showConfirmDialog(this, "", "您确定拨打热线 021-55501234 吗?", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:02155501234"));
                        startActivity(intent);
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the permission request in onResume. A result code of 1 closes
        // this screen; any other result returns here, and onResume checks the permissions again.
        if (requestCode == 0 && resultCode == 1) {
            finish();
            return;
        }
    }

    /**
     * 连续按两次退出程序
     */
    private long lastBackPressTime = 0;

    /**
     * Two presses within 2000 ms exit the app. For example, a press at 10000 ms stores that time
     * and shows a toast; one at 11500 ms (1500 apart) exits; one at 12500 ms (2500 apart) shows
     * the toast again and resets the time. Starting from 0 means the first press always only shows
     * the toast.
     */
    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastBackPressTime < 2000) {
            try {
                MobclickAgent.onKillProcess(this);
                AppManager.getInstance().exitApp(this);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                // finish runs even when the exit calls throw.
                finish();
            }
        } else {
            showToast("再按一次退出程序");
            lastBackPressTime = currentTime;
        }
    }

    /**
     * The keyboard's Done action scrolls to the top and logs in. Returning false lets the default
     * editor handling still run.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            scrollView.smoothScrollTo(0, 0);
            doLogin();
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If any permission in PERMISSIONS is denied, PermissionsActivity is started with request
        // code 0. Otherwise the identifier is read and shown with dashes in the text that doLogin
        // checks.
        if (permissionChecker.hasDeniedPermission(PERMISSIONS)) {
            PermissionsActivity.startForResult(this, 0, PERMISSIONS);
        } else {
            imei = DeviceUtils.getDeviceImei(LoginActivity.this);
            if (!StrUtil.isEmpty(imei)) {
                numeralText.setText(DeviceUtils.formatWithDashes(imei));
            }
        }
    }

    private static final String[] PERMISSIONS = new String[] { Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA };

    /**
     * Every touch on either field registers another one-shot layout listener. Returning false lets
     * the EditText still take focus and place the cursor.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scrollToInputOnLayout();
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}

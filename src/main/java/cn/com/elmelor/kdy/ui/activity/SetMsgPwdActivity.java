/*
 * Sets an SMS password, or, when started with scan-login bind information, binds a web login
 * through a QR code. The isWebLogin flag is set once in initData, and from then on it routes both
 * the send-code click and the submit click to one of two server endpoints. A send click disables
 * the button and starts a one-second Timer. The Timer's task posts the remaining seconds to a
 * Handler, which updates the button label and re-enables the button at zero; the failure paths
 * re-enable it sooner. In web mode the action bar feature opens a QR scanner. A scanned tracking
 * number opens OrderTrackActivity, and anything else is used as the URL of a scan-login request
 * whose status "14" reply replaces bindInfo.
 */
package cn.com.elmelor.kdy.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.elmelor.kdy.base.BaseActivity;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.task.RequestListener;
import cn.com.elmelor.kdy.utils.CodeRuleMatcher;
import cn.com.elmelor.kdy.utils.DataSyncUtils;
import cn.com.elmelor.kdy.utils.DeviceUtils;
import cn.com.elmelor.kdy.utils.StrUtil;
import cn.com.elmelor.kdy.utils.ToastUtil;
import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melnodex.lib.util.DeviceInfo;
import com.melnodex.lib.util.NetworkUtils;
import com.melnodex.lib.util.PrefsHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 设置短信密码页面
 */
public class SetMsgPwdActivity extends BaseActivity {

    /**
     * This is the key of the Intent extra that carries a preset phone number. When that extra is
     * non-empty, the phone field is locked.
     */
    public static String EXTRA_PHONE = "smsphone";

    //手机号EditText
    @ViewInject(R.id.msg_phone)
    private EditText phoneEdit;

    //新密码EditText
    @ViewInject(R.id.msg_pwd)
    private EditText pwdEdit;

    //确认密码EditText
    @ViewInject(R.id.msg_pwd_sure)
    private EditText pwdSureEdit;

    //验证码EditText
    @ViewInject(R.id.msg_ver_code)
    private EditText verCodeEdit;

    //发送验证码Button
    @ViewInject(R.id.login_send0)
    private Button sendButton;

    //错误提示TextView
    @ViewInject(R.id.id_error_tip)
    private TextView errorTipText;

    //标题TextView
    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView titleText;

    //功能TextView
    @ViewInject(R.id.id_actionbar_theme1_feature)
    private TextView featureText;

    //倒计时的秒数
    private int countdownSeconds;

    //定时执行器
    private Timer countdownTimer;

    //定时执行的任务
    private CountdownTask countdownTask;

    /**
     * Holds a JSON string whose "url", "code" and "cuuid" keys are read by sendVerCodeForBind and
     * bindQrCode. It starts as the Intent extra and is overwritten after a status "14" scan-login
     * reply.
     */
    private String bindInfo = "";

    /**
     * Chosen once in initData. It decides which endpoints the send and submit clicks call, and
     * whether the scan feature is shown.
     */
    private boolean isWebLogin = false;

    //扫描页面返回的数据
    private String scanResult = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_setmsg_pwd;
    }

    @Override
    public void initData() {
        // Callers must start this activity with a Bundle of extras, because containsKey is called
        // on that Bundle directly.
        Bundle extras = getIntent().getExtras();
        //传入了扫码登录的绑定信息
        if (extras.containsKey(LoginScanActivity.EXTRA_BIND_INFO)) {
            isWebLogin = true;
            titleText.setText(R.string.web_login_title);
            featureText.setText("扫一扫");
            bindInfo = extras.getString(LoginScanActivity.EXTRA_BIND_INFO);
        } else {
            //去掉扫一扫
            isWebLogin = false;
            titleText.setText(R.string.setMsgPwd_title);
            featureText.setVisibility(View.GONE);
            // If no phone number was passed, the stored "empphone" preference is shown and the
            // field stays editable. A passed number is shown and the field is locked.
            String phone = extras.getString(EXTRA_PHONE);
            if (StrUtil.isEmpty(phone)){
                //从sharePrefences中取出手机号
                phone = PrefsHelper.getString(this, "empphone");
            }else {
                phoneEdit.setEnabled(false);
            }
            phoneEdit.setText(phone);
        }
    }



    @Override
    @OnClick({R.id.id_actionbar_theme1_break, R.id.id_actionbar_theme1_feature, R.id.submit_btn, R.id.login_send0})
    public void setViewOnClickListen(View v) {
        switch (v.getId()) {
            case R.id.id_actionbar_theme1_break:
                //单击返回键关闭页面
                finish();
                break;

            case R.id.id_actionbar_theme1_feature:
                //单击跳转到扫描二维码页面
                startScanQr();
                break;

            case R.id.login_send0:
                //单击发送验证码按钮
                String phone = phoneEdit.getText().toString();
                if (StrUtil.isEmpty(phone)) {
                    ToastUtil.showTopToast(this, "用户手机号不能为空");
                    return;
                }

                //禁用发送按钮
                sendButton.setEnabled(false);
                // The task is scheduled with no delay and a 1000 ms period. CountdownTask posts
                // the value before decrementing it, so the label shows 60s, 59s and so on down to
                // 1s, and the 61st tick posts 0, which resets the button.
                countdownSeconds = 60;
                //定时60s以内禁用按钮
                countdownTimer = new Timer();
                countdownTask = new CountdownTask();
                countdownTimer.schedule(countdownTask, 0, 1000);

                //获取验证码
                if (isWebLogin) {
                    // Clears any earlier server error text before the bind-mode code request.
                    showTip("");
                    sendVerCodeForBind(phone);
                } else {
                    requestVerCode(phone);
                }

                break;

            case R.id.submit_btn:
                //提交表单
                String ph = phoneEdit.getText().toString();
                if (StrUtil.isEmpty(ph)) {
                    ToastUtil.showTopToast(this, "用户手机号不能为空");
                    return;
                }

                //隐藏软键盘
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
                // The keyboard is dismissed using the window token of the verification code field.
                inputMethodManager.hideSoftInputFromWindow(verCodeEdit.getWindowToken(), 0);

                submitForm();
                break;
        }
    }

    /**
     * 请求验证码
     */
    private void requestVerCode(String phone) {

        // In normal mode the stored "username" preference is sent as the user id, together with
        // the phone number typed into the field.
        String username = PrefsHelper.getString(this, "username");
        RequestParams params = new RequestParams();
        params.addBodyParameter("usrId", username);
        params.addBodyParameter("usrPhone", phone);

        showProgressDialog(true);
        //请求验证码
        requestData(HttpRequest.HttpMethod.POST, ApiUrls.sendVerCodeUrl, params, new RequestListener() {
            @Override
            public void onFailure() {
                dismissProgressDialog();
                LogUtils.e("验证码获取失败，请再试一次");
                showToast("验证码获取失败，请再试一次");
                // Any exception thrown while resetting the button is ignored.
                try {
                    resetSendButton();
                } catch (Exception e) {

                }
            }

            @Override
            public void onSuccess(String response) {
                if (StrUtil.isEmpty(response)) {
                    LogUtils.e("验证码获取失败，请重试");
                    return;
                }
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    String status_req = jsonObject.getString("status");
                    if ("1".equals(status_req)) {
                        showToast("发送成功，请注意查收短信！");
                    } else {
                        showToast("验证码获取失败，请重试！");
                    }

                    dismissProgressDialog();
                } catch (Exception e) {
                    dismissProgressDialog();
                    showToast("验证码解析异常");
                    LogUtils.e("验证码解析异常");
                }

                // The body is parsed a second time. The button is reset only when the status is
                // not "1", so after a successful send the 60-second countdown keeps running.
                try {
                    if (!"1".equals(JSON.parseObject(response).getString("status"))) {
                        resetSendButton();
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * 扫码登录发送短信
     */
    private void sendVerCodeForBind(String phone) {
        // The endpoint is the "url" value from bindInfo with "/userApi/sendCode" appended, so
        // bindInfo must hold valid JSON here.
        JSONObject object = JSON.parseObject(bindInfo);
        String url = object.getString("url") + "/userApi/sendCode";
        RequestParams params = new RequestParams();
        params.addBodyParameter("way", "android");
        params.addBodyParameter("phone", phone);
        showProgressDialog(true);

        //请求验证码
        requestData(HttpRequest.HttpMethod.POST, url, params, true, new RequestListener() {
            @Override
            public void onFailure() {
                dismissProgressDialog();
                LogUtils.e("验证码获取失败，请重试");
                showToast("验证码获取失败，请重试");
                try {
                    resetSendButton();
                } catch (Exception e) {

                }
            }

            @Override
            public void onSuccess(String response) {
                if (StrUtil.isEmpty(response)) {
                    LogUtils.e("验证码获取失败，请重试");
                    return;
                }
                LogUtils.d("httpUtils>>>" + response);
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    String status_req = jsonObject.getString("status");
                    if ("1".equals(status_req)) {
                        showToast("发送成功，请注意查收短信！");
                    } else {
                        // On failure the server's "msg" text is shown in the error tip, not in a
                        // toast.
                        String msg = jsonObject.getString("msg");
                        showTip(msg);
                    }

                    dismissProgressDialog();
                } catch (Exception e) {
                    dismissProgressDialog();
                    showToast("验证码解析异常");
                    LogUtils.e("验证码解析异常");
                }

                // Unlike requestVerCode, this resets the button after every response that reaches
                // this point, so the countdown stops as soon as the server answers.
                try {
                    resetSendButton();
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * 恢复验证码发送按钮
     */
    private void resetSendButton() {
        // Must run only after a send click, because it cancels the countdownTimer and
        // countdownTask that the click created.
        sendButton.setEnabled(true);
        sendButton.setText("重新发送");
        countdownTimer.cancel();
        countdownTask.cancel();
    }

    /**
     * 提交表单数据
     */
    private void submitForm() {
        String pwd = pwdEdit.getText().toString();
        String pwdSure = pwdSureEdit.getText().toString();
        String verCode = verCodeEdit.getText().toString();
        String tip = "";

        // Only the first failing check produces a message. For example, password "abc" with
        // confirmation "abd" reports the mismatch even if the code field is empty.
        if (StrUtil.isEmpty(pwd)) {
            tip = "请输入新密码";
        } else if (StrUtil.isEmpty(pwdSure)) {
            tip = "请确认密码";
        } else if (!pwd.equals(pwdSure)) {
            tip = "两次密码输入不一致";
        } else if (StrUtil.isEmpty(verCode)) {
            tip = "请输入验证码";
        } else {
            if (isWebLogin) {
                showTip("");
                bindQrCode(pwd,verCode);
            } else {
                //提交数据
                resetPassword(pwd,verCode);
            }
            // Returning here skips the toast, since the tip is still empty on this path.
            return;
        }

        showToast(tip);
    }

    /**
     * 绑定二维码
     */
    private void bindQrCode(String pwd,String msgCode){
        // Without bind information the submit does nothing.
        if (StrUtil.isEmpty(bindInfo)){
            return;
        }
        JSONObject jsonObject = JSON.parseObject(bindInfo);
        String code = jsonObject.getString("code");
        String cuuid = jsonObject.getString("cuuid");
        // The bind URL is the bind info's base url followed by "/qrCodeApi/bind/" and the QR code
        // value. The cuuid value is sent separately as a body parameter.
        String url = jsonObject.getString("url") + "/qrCodeApi/bind/" + code;

        // The site and employee identifiers come from values saved in preferences, not from the
        // form.
        String siteName = PrefsHelper.getString(this, "sitename");
        String siteCode = PrefsHelper.getString(this,"sitecode");
        String empCode = PrefsHelper.getString(this,"empcode");

        // The value sent as the push device id here comes from DeviceUtils.getDeviceImei.
        // submitScanLogin, by contrast, sends the JPush registration id in its request data.
        String pushDeviceId = DeviceUtils.getDeviceImei(this);
        String phone = phoneEdit.getText().toString();
        RequestParams params = new RequestParams();
        params.addBodyParameter("cuuid",cuuid);
        params.addBodyParameter("msgCode",msgCode);
        params.addBodyParameter("siteName",siteName);
        params.addBodyParameter("siteCode",siteCode);
        params.addBodyParameter("empCode",empCode);
        params.addBodyParameter("pushDeviceId",pushDeviceId);
        params.addBodyParameter("phone",phone);
        params.addBodyParameter("pwd",pwd);

        showProgressDialog(true);
        requestData(HttpRequest.HttpMethod.POST, url, params, true, new RequestListener() {
            @Override
            public void onFailure() {
                dismissProgressDialog();
                LogUtils.e("绑定失败");
                showToast("绑定失败");
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    // Status "1" shows the server message and closes the screen. Any other status
                    // shows the message in the error tip and keeps the form open.
                    if ("1".equals(status)){
                        showToast(msg);
                        finish();
                    } else {
                        showTip(msg);
                    }

                    dismissProgressDialog();
                } catch (Exception e) {
                    dismissProgressDialog();
                    showToast("绑定解析失败");
                    LogUtils.e("绑定解析失败");
                }
            }
        });
    }



    /**
     * 提交修改密码数据
     */
    private void resetPassword(String pwd,String verCode){
        String username = PrefsHelper.getString(this, "username");
        RequestParams params = new RequestParams();
        params.addBodyParameter("usrId", username);
        params.addBodyParameter("usrPwd", pwd);
        params.addBodyParameter("verCode", verCode);

        showProgressDialog(true);
        // This call uses the inherited httpUtils directly rather than requestData, so the callback
        // receives the raw ResponseInfo and reads its result.
        httpUtils.send(HttpRequest.HttpMethod.POST, ApiUrls.setPwdUrl, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                dismissProgressDialog();
                LogUtils.e("数据获取失败，请再试一次");
                showToast("数据获取失败，请再试一次");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.d("httpUtils>>>" + responseInfo.result);
                String json = responseInfo.result;
                try {
                    //解析内容
                    JSONObject jsonObject = JSON.parseObject(json);
                    String status = jsonObject.getString("status");
                    // Status "1" means success. Otherwise the "data" value, when present, is shown
                    // as the server's error text, and a generic message is shown when it is
                    // absent.
                    if ("1".equals(status)) {
                        //成功
                        showToast("短信密码修改成功");
                        finish();
                    } else if (jsonObject.containsKey("data")) {
                        String msg = jsonObject.getString("data");
                        showToast(msg);
                    } else {
                        showToast("短信密码修改失败，请重试！");
                    }

                    dismissProgressDialog();
                } catch (Exception e) {
                    dismissProgressDialog();
                    showToast("数据解析异常");
                    LogUtils.e("数据解析异常");
                }
            }
        });
    }

    /**
     * 展示错误结果
     */
    private void showTip(String error) {
        // An empty input clears the tip. Any other text is prefixed with a note header and a line
        // break.
        if (StrUtil.isEmpty(error)) {
            error = "";
        } else {
            error = "* 注意：\n" + StrUtil.emptyIfNull(error);
        }
        errorTipText.setText(error);
    }


    /**
     * 打开扫描二维码页面
     */
    private void startScanQr() {
        Intent openCameraIntent = new Intent(this, MipcaCaptureActivity.class);
        // Request code 200 is the one onActivityResult matches to process the scan result.
        startActivityForResult(openCameraIntent, 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK result with request code 200 is handled, so a cancelled scan does
        // nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 200:
                    String result = data.getStringExtra("result");
                    scanResult = result;
                    // A scan that matches one of the configured tracking-number rules is sent to
                    // order tracking instead of being treated as a login.
                    boolean isCompare = CodeRuleMatcher.matchesAnyCodeRule(this, scanResult);
                    if (isCompare) {
                        //是可以跟踪的单号
                        Intent intent = new Intent(this, OrderTrackActivity.class);
                        intent.putExtra("result", result);
                        startActivity(intent);
                        finish();
                    } else {
                        //发起扫码登录
                        submitScanLogin();
                    }
                    break;
            }
        }
    }

    /**
     * 扫码登录时候请求服务器
     */
    private void submitScanLogin() {
        if (!NetworkUtils.isNetworkConnected(this)) {
            Toast.makeText(this, "网络异常,请您稍后再试...", Toast.LENGTH_LONG).show();
            return;
        }
        String pdaDeviceId = DeviceUtils.getDeviceImei(this);
        String username = PrefsHelper.getString(this, "username");
        String userpass = PrefsHelper.getString(this, "userpass");
        // The stored username is split so that its last three characters become the employee code
        // and the rest becomes the site code. For example, "12345001" gives site "12345" and
        // employee "001". The username must be at least three characters long.
        String sitecode = username.substring(0, username.length() - 3);
        String empcode = username.substring(username.length() - 3, username.length());
        String pushDeviceId = JPushInterface.getRegistrationID(getApplicationContext());
        LogUtils.d("pushDeviceId--->" + pushDeviceId);
        // The login fields are added one by one, then conversionParamsArr packs them under "data"
        // together with the push registration id.
        RequestParams params = DataSyncUtils.newParams()
                .add("barPassword", userpass)
                .add("empCode", empcode)
                .add("lbAppLoginType", "android")
                .add("lbAppVersion", DeviceInfo.getAppVersion((Context) this))
                .add("pdaDeviceId", pdaDeviceId)
                .add("siteCode", sitecode)
                .conversionParamsArr("data", pushDeviceId);
        // The scanned text itself is used as the request URL.
        requestData(HttpRequest.HttpMethod.POST, scanResult, params, true, new RequestListener() {
            @Override
            public void onFailure() {
                super.onFailure();
            }

            @Override
            public void onSuccess(String response) {
                JSONObject responseJsonObject = JSON.parseObject(response);
                String status_req = responseJsonObject.getString("status");
                String msg = responseJsonObject.getString("msg");
                // Only status "14" has an effect: its "data" value becomes the new bindInfo, which
                // the next submit uses to bind.
                if ("14".equals(status_req)) {
                    bindInfo = responseJsonObject.getString("data");
                    showToast("请提交");
                }
            }
        });
    }

    /**
     * 用于更改发送验证码按钮上面的文字的Task
     */
    class CountdownTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer's background thread. It posts the current value and then
            // decrements it, and the Handler applies the value to the button on the thread the
            // Handler was created on.
            handler.sendEmptyMessage(countdownSeconds--);
        }
    }

    /**
     * 用于更改发送验证码按钮上面的文字的Handler
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A count of 0 ends the countdown by re-enabling the button. Any positive count is
            // shown as seconds on the button.
            if (msg.what < 1) {
                resetSendButton();
            } else {
                sendButton.setText(msg.what + "s");
            }
            return false;
        }
    });
}

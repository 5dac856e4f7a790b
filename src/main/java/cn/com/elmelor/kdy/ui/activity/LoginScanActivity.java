/*
 * Handles a scanned QR code. The code arrives through the launching intent or from
 * MipcaCaptureActivity. A code that matches a code rule opens OrderTrackActivity; any other code
 * reveals the login button. Submitting posts the saved account's credentials and the push
 * registration ID, passing the scanned string to requestData as its target. The returned status
 * then decides the next step: 1 closes the screen, 14 opens SetMsgPwdActivity with the returned
 * data, and any other status is shown in the info text. scannedCode is the state shared by
 * initData, the scan result and the submit step.
 */
package cn.com.elmelor.kdy.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.elmelor.kdy.base.BaseActivity;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.task.RequestListener;
import cn.com.elmelor.kdy.utils.CodeRuleMatcher;
import cn.com.elmelor.kdy.utils.DataSyncUtils;
import cn.com.elmelor.kdy.utils.DeviceUtils;
import cn.com.elmelor.kdy.utils.StrUtil;
import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melnodex.lib.util.DeviceInfo;
import com.melnodex.lib.util.NetworkUtils;
import com.melnodex.lib.util.PrefsHelper;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 扫描二维码界面
 */
public class LoginScanActivity extends BaseActivity {
    @ViewInject(R.id.id_actionbar_theme1_feature)
    private TextView titleText;
    @ViewInject(R.id.id_show_info)
    private TextView infoText;
    @ViewInject(R.id.id_login_scan_btn)
    private Button scanButton;
    /**
     * Replaced by the intent extra in initData and by each scan result; an empty or null value
     * blocks submission.
     */
    private  String scannedCode = "";
    public static String EXTRA_LOGIN_SCAN = "login_scan";
    public static String EXTRA_BIND_INFO = "bind_Info";
    @Override
    @OnClick({R.id.id_actionbar_theme1_feature, R.id.id_login_scan_btn})
    public void setViewOnClickListen(View v) {
        switch (v.getId()) {
            case R.id.id_actionbar_theme1_feature:
                infoText.setText("");
                // Request code 200 is the one onActivityResult handles; the info text is cleared
                // before each new scan.
                startActivityForResult(new Intent(this, MipcaCaptureActivity.class), 200);
                break;
            case R.id.id_login_scan_btn:
                if (StrUtil.isEmpty(scannedCode)) {
                    showToast("扫描有误，请重新扫描");
                    return;
                }
                submitScanLogin();
                break;
        }
    }
    /**
     * Passes the server's data under EXTRA_BIND_INFO, then closes this screen.
     */
    private void openSetMsgPwd(String info) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_BIND_INFO, info);
        Intent intent = new Intent(this, SetMsgPwdActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    private void submitScanLogin() {
        if (!NetworkUtils.isNetworkConnected(LoginScanActivity.this)) {
            Toast.makeText(LoginScanActivity.this, "网络异常,请您稍后再试...", Toast.LENGTH_LONG).show();
            return;
        }
        String deviceID = DeviceUtils.getDeviceImei(LoginScanActivity.this);
        String account = PrefsHelper.getString(LoginScanActivity.this, "username");
        String password = PrefsHelper.getString(LoginScanActivity.this, "userpass");
        // Splits the saved account the same way LoginActivity does: "123456789" gives siteCode
        // "123456" and empCode "789". Unlike the LoginActivity request, empCode here is only the
        // suffix. The saved account must have at least three characters.
        String siteCode = account.substring(0, account.length() - 3);
        String empCode = account.substring(account.length() - 3, account.length());
        String pushDeviceId = JPushInterface.getRegistrationID(getApplicationContext());
        LogUtils.d("pushDeviceId--->" + pushDeviceId);
        RequestParams requestParams = DataSyncUtils.newParams()
            .add("barPassword", password)
            .add("empCode", empCode)
            .add("lbAppLoginType", "android")
            .add("lbAppVersion", DeviceInfo.getAppVersion(LoginScanActivity.this))
            .add("pdaDeviceId", deviceID)
            .add("siteCode", siteCode)
            .conversionParamsArr("data", pushDeviceId);

        requestData(HttpRequest.HttpMethod.POST, scannedCode, requestParams, true, new RequestListener() {
            @Override
            public void onFailure() {
                super.onFailure();
            }

            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSON.parseObject(result);//转换json串和数据
                String status = jsonObject.getString("status");
                String msg = jsonObject.getString("msg");
                // The button is hidden on any response, so a new scan is needed before submitting
                // again.
                scanButton.setVisibility(View.GONE);
                showToast(msg);
                if ("1".equals(status)) {
                    Handler handler = new Handler();
                    handler.postDelayed(null, 50000);
                    finish();
                } else if ("14".equals(status)) {
                    String data = jsonObject.getString("data");
                    openSetMsgPwd(data);
                } else {
                    infoText.setText(StrUtil.emptyIfNull(msg));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 200:
                    // The code is stored before matching so that the submit step can use it when
                    // no rule matches.
                    String result = data.getStringExtra("result");
                    scannedCode = result;
                    // A code matching a configured rule is opened as an order in
                    // OrderTrackActivity and this screen closes; any other code reveals the login
                    // button.
                    if (CodeRuleMatcher.matchesAnyCodeRule(this, result)) {
                        Intent intent = new Intent(this, OrderTrackActivity.class);
                        intent.putExtra("result", result);
                        startActivity(intent);
                        finish();

                    } else {
                        scanButton.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void initData() {
        titleText.setText("扫一扫");
        // Overwrites the default empty string; the value is null when the intent lacks the extra.
        scannedCode = getIntent().getStringExtra(EXTRA_LOGIN_SCAN);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login_scan;
    }
}

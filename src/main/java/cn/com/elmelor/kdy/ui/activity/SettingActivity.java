/*
 * Settings screen that keeps three on/off flags and an update interval in PrefsHelper storage.
 * initData builds the interval spinner, attaches a SwitchClickListener to each switch, and sets
 * each switch and the spinner from the stored values. Each switch click flips its stored flag. The
 * push flag also schedules a delayed message, whose handler reads the flag back and starts or
 * stops JPush. Picking a spinner entry stores its minute count under "updatetime".
 */
package cn.com.elmelor.kdy.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.elmelor.kdy.adapter.ColorSpinnerAdapter;
import cn.com.elmelor.kdy.base.BaseActivity;
import cn.com.elmelor.kdy.huisen.R;
import cn.jpush.android.api.JPushInterface;

import com.melnodex.lib.util.PrefsHelper;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SettingActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {
    @ViewInject(R.id.id_actionbar_theme2_title)
    private TextView titleView;

    @ViewInject(R.id.id_actionbar_theme2_break)
    private ImageView backButton;

    @ViewInject(R.id.id_setting_push_switch)
    private SwitchCompat pushSwitch;

    @ViewInject(R.id.id_setting_wifi_switch)
    private SwitchCompat wifiSwitch;

    @ViewInject(R.id.id_setting_record_pwd)
    private SwitchCompat recordPwdSwitch;

    @ViewInject(R.id.id_setting_theme3_spinner)
    private Spinner timeSpinner;
    /**
     * Marks the chosen interval. It is created by initSpinner, so initData must call initSpinner
     * before using it.
     */
    private ColorSpinnerAdapter spinnerAdapter;
    /**
     * Interval labels from the resource array. onItemSelected strips "分钟" from the selected entry
     * and parses the rest as an integer.
     */
    private String[] orderArray;
    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void initData() {
        // Runs first because the updatetime block below dereferences spinnerAdapter.
        initSpinner();
        titleView.setText("设置");
        backButton.setVisibility(View.VISIBLE);
        pushSwitch.setOnClickListener(new SwitchClickListener("jpushswitch"));
        wifiSwitch.setOnClickListener(new SwitchClickListener("wifiswitch"));
        recordPwdSwitch.setOnClickListener(new SwitchClickListener("record_pwd_switch"));

        Boolean jpushswitch = PrefsHelper.getBoolean(this, "jpushswitch");
        Boolean wifiswitch = PrefsHelper.getBoolean(this, "wifiswitch");
        Boolean recordPwdSwitch_ = PrefsHelper.getBoolean(this, "record_pwd_switch");
        int updateTime = PrefsHelper.getInt(this, "updatetime");

        if (!jpushswitch) {
            pushSwitch.setChecked(false);
        } else {
            pushSwitch.setChecked(true);
        }

        if (!wifiswitch) {
            wifiSwitch.setChecked(false);
        } else {
            wifiSwitch.setChecked(true);
        }

        // the stored flag is the inverse of the switch state
        if (recordPwdSwitch_) {
            recordPwdSwitch.setChecked(false);
        } else {
            recordPwdSwitch.setChecked(true);
        }

        // Zero leaves the spinner on its default entry. Otherwise stored minutes map to a position
        // as minutes/5 - 1, so 5 gives 0, 10 gives 1 and 15 gives 2. The highlight and the
        // selection are set to that same position.
        if (updateTime!=0){
            LogUtils.i("mUpdateTime = "+updateTime);
            int position = (updateTime / 5)-1;
            spinnerAdapter.setHighlightPosition(position);
            timeSpinner.setSelection(position);
        }

    }

    /**
     * The listener is attached here, before initData calls setSelection, so a selection made
     * during initData is also delivered to onItemSelected.
     */
    private void initSpinner() {
        orderArray = getResources().getStringArray(R.array.order_setting_array);
        spinnerAdapter = new ColorSpinnerAdapter(
                this, R.layout.spinner_checked_text2,orderArray);
        spinnerAdapter.setTextSize(13);
        spinnerAdapter.setHighlightColor("#f08f1d");
        timeSpinner.setAdapter(spinnerAdapter);
        timeSpinner.setOnItemSelectedListener(this);
    }

    /**
     * Routes the bound views by id. The back arrow closes the screen, two rows open WebActivity
     * with different "type" extras, and the upload-time row opens the spinner's dropdown.
     */
    @Override
    @OnClick({R.id.id_actionbar_theme2_break, R.id.id_setting_suggestion, R.id.id_setting_thereof, R.id.id_setting_uploadtime})
    public void setViewOnClickListen(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.id_actionbar_theme2_break:
                finish();
                break;
            case R.id.id_setting_suggestion:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("type",109);
                startActivity(intent);
                break;
            case R.id.id_setting_thereof:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("type",104);
                startActivity(intent);
                break;
            case R.id.id_setting_uploadtime:
                timeSpinner.performClick();
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        spinnerAdapter.setHighlightPosition(position);
        int replaceTime = Integer.parseInt(orderArray[position].replace("分钟",""));
        PrefsHelper.put(this,"updatetime",replaceTime);
        LogUtils.i("mReplaceTime = "+replaceTime);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Flips one stored flag per click, chosen by the key passed in. It reads the stored value
     * rather than the switch's displayed state and writes its negation.
     */
    class SwitchClickListener implements View.OnClickListener {
        private String key;
        private boolean checked;
        public SwitchClickListener(String key) {
            this.key = key;
        }

        @Override
        public void onClick(View v) {

            checked = PrefsHelper.getBoolean(SettingActivity.this,key);
            if ("jpushswitch".equals(key)) {
                showToast(!checked?"打开推送":"关闭推送");
                PrefsHelper.put(SettingActivity.this, "jpushswitch", !checked);
                // Removing any pending 1001 message means several toggles within 1.5 seconds end
                // in a single JPush call, made with the last stored value.
                handler.removeMessages(1001);
                Message message = handler.obtainMessage();
                message.what = 1001;
                handler.sendMessageDelayed(message, 1500);
            } else if ("wifiswitch".equals(key)) {
                PrefsHelper.put(SettingActivity.this, "wifiswitch", !checked);
                showToast(!checked?"Wifi 模式上传已开启":"Wifi 模式上传关闭");
            }else if ("record_pwd_switch".equals(key)) {
                PrefsHelper.put(SettingActivity.this, "record_pwd_switch", !checked);
                // The toast uses the old value rather than its negation, which matches the
                // inverted storage of this flag: a stored true turned to false means the password
                // is now remembered.
                showToast(checked?"记住密码":"取消记住密码");
            }

        }
    }

    /**
     * Only message 1001 is sent here. The handler ignores msg and acts on whatever push flag is
     * stored when it runs, resuming or stopping JPush through the application context.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String log;
            if (PrefsHelper.getBoolean(SettingActivity.this, "jpushswitch")) {
                JPushInterface.resumePush(getApplicationContext());
                log = "JPush 打开";
            } else {
                JPushInterface.stopPush(getApplicationContext());
                log = "JPush 关闭";
            }
            LogUtils.i(log);
        }
    };
}

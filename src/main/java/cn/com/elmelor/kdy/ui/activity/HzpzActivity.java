/*
 * Hosts a two-tab screen that swaps between a HzPaiZhaoFragment and a HzLuDanFragment in one
 * frame, tracks the device location, and asks the server for the account balance. initData creates
 * the HzPaiZhaoFragment as the first current fragment, starts location updates and, when a network
 * is present, runs a balance check. Tab clicks go through showPaiZhaoFragment or
 * showLuDanFragment, which reuse cached fragments and hand them to switchFragment.
 * queryBalanceAndNotify routes the balance answer back into onResult, which calls into both
 * fragments. The HzPaiZhaoFragment state is saved and restored through the bundle key
 * "hzpzBundle".
 */
package cn.com.elmelor.kdy.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import cn.com.elmelor.kdy.base.BaseActivity;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.model.LuDanModel;
import cn.com.elmelor.kdy.task.ResultListener;
import cn.com.elmelor.kdy.task.RequestListener;
import cn.com.elmelor.kdy.ui.fragment.HzLuDanFragment;
import cn.com.elmelor.kdy.ui.fragment.HzPaiZhaoFragment;
import cn.com.elmelor.kdy.utils.DataSyncUtils;
import cn.com.elmelor.kdy.utils.DbRecordUtils;
import com.melnodex.lib.util.ToastUtils;
import cn.com.elmelor.kdy.utils.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.melnodex.lib.util.DialogUtils;
import com.melnodex.lib.util.NetworkUtils;
import com.melnodex.lib.util.PrefsHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * Implements ResultListener so queryBalanceAndNotify can pass this activity as the balance
 * callback; onResult then receives the outcome.
 */
public class HzpzActivity extends BaseActivity implements ResultListener {

    @ViewInject(R.id.id_actionbar_theme_hzpz_paizhao)
    private TextView paiZhaoTab;
    @ViewInject(R.id.id_actionbar_theme_hzpz_ludan)
    private TextView luDanTab;

    /**
     * The fragment currently shown in the frame; switchFragment hides it before showing another,
     * and the save, restore and result-forwarding code branches on it.
     */
    private Fragment currentFragment;
    private Fragment paiZhaoFragment;
    private Fragment luDanFragment;
    /**
     * Set as the HzPaiZhaoFragment arguments in initData and later replaced by the bundle read
     * from or written to saved state.
     */
    private Bundle fragmentBundle;
    private LocationManager locationManager;
    /**
     * Public coordinates written only by locationListener, from either a fresh fix or the
     * provider's last known location; they stay 0.0 until the first fix arrives.
     */
    public double latitude, longitude;
    /**
     * Holds the bundle given to onCreate, so onPause and onResume can save into it and restore
     * from it again; it stays null on a fresh start, which turns both of those steps off.
     */
    private Bundle savedBundle;

    @Override
    public int getLayoutId() {

        return R.layout.activity_hzpz;

    }

    /**
     * 界面初始化
     */
    @Override
    public void initData() {

        // Location updates start before any fragment exists, so the coordinates can fill in while
        // the user works in the first tab.
        startLocationUpdates();
        currentFragment = paiZhaoFragment = new HzPaiZhaoFragment();
        fragmentBundle = new Bundle();
        currentFragment.setArguments(fragmentBundle);

        // A null target tells switchFragment to add currentFragment to the frame as the first
        // fragment, with no hide step.
        switchFragment(null);

        // A network type of 0 is handled as "no connection": a toast is shown and the method
        // returns, so the tab colors and the balance check below are skipped.
        int type = NetworkUtils.getNetworkType(this);
        if (type == 0) {
            ToastUtils.showToast(this, R.string.show_network_conn_not);
            return;
        }

        // Colors the tabs as selectLuDanTab sets them, with the luDanTab view highlighted.
        selectLuDanTab(); // 页卡切换

        if (type == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(HzpzActivity.this);
            builder.setTitle("").setMessage(R.string.show_network_conn_not).setCancelable(false)
                    .setPositiveButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).show();
            return;
        }

        // 检查账户
        String sitecode = PrefsHelper.getString(this, "sitecode");
        String username = PrefsHelper.getString(this, "username");

        // The employeeType preference picks the request form: when it equals the empty string,
        // username and sitecode are sent as the user's own account; otherwise sitecode is sent as
        // the rec site code alone.
        if ("".equals(PrefsHelper.getString(this, "employeeType"))) {
            checkBalance("", username, sitecode);
        } else {
            checkBalance(sitecode, "", "");
        }

    }

    //请求位置
    public void startLocationUpdates() {
        try {
            // get the location manager
            locationManager = (LocationManager) getSystemService(this.LOCATION_SERVICE);

            // Prefers the network provider and falls back to GPS only when the network provider is
            // disabled; min time 0 and min distance 0 ask for every update.
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            } else {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);

            }

        } catch (Exception e) {
            // Failure to get the manager or to register, for example a SecurityException without
            // location permission, is logged and shown as a toast rather than stopping the screen.
            ThrowableExtension.printStackTrace(e);
            showToast("");
        }
    }

    /**
     * Keeps latitude and longitude current; status and disable events are only logged.
     */
    LocationListener locationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            String statusText = "";
            switch (status) {
                case LocationProvider.OUT_OF_SERVICE: // GPS状态为服务区外状态
                    statusText = "当前GPS状态为服务区外状态";
                    LogUtils.i(statusText);
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE: // GPS状态为暂停服务状态
                    statusText = "当前GPS状态为暂停服务状态";
                    LogUtils.i(statusText);
                    break;
                case LocationProvider.AVAILABLE: // GPS状态为可见状态
                    statusText = "当前GPS状态为可见状态";
                    LogUtils.i(statusText);
                    break;
            }
        }

        // When a provider is switched on, its last known fix is used right away, so the
        // coordinates need not wait for a new fix; a null result leaves them unchanged.
        @Override
        public void onProviderEnabled(String provider) {
            Location location = locationManager.getLastKnownLocation(provider);

            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                LogUtils.i("Location: " + location);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            LogUtils.i("");
        }

        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                LogUtils.i("Location: " + location);
            }

        }
    };

    /**
     * 查询余额信息
     *
     * @param recSiteCode
     * @param username
     * @param sitecode
     */
    private void checkBalance(String recSiteCode, String username, String sitecode) {

        checkBalance(recSiteCode, username, sitecode, null);
    }

    /**
     * 查询余额信息
     *
     * @param recSiteCode
     * @param username
     * @param sitecode
     * @param listener
     */
    private void checkBalance(final String recSiteCode, String username, String sitecode, final ResultListener listener) {
        // The ternary checks whether recSiteCode equals the empty string: if so, username and
        // sitecode go out as the user's own account; otherwise only recSiteCode is filled in and
        // the other two fields are sent empty. Either map is converted for the
        // "k8qryBalanceAccount" operation.
        RequestParams params = ("".equals(recSiteCode)
                ? DataSyncUtils.newParams().add("rec", recSiteCode).add("", username).add("ownsite", sitecode)
                : DataSyncUtils.newParams().add("rec", recSiteCode).add("", "").add("ownsite", ""))
                .conversionParams("k8qryBalanceAccount");

        requestData(false, HttpRequest.HttpMethod.POST, ApiUrls.oddppsDisposeUrl, params, new RequestListener() {
            @Override
            public void onSuccess(String result) {

                JSONObject parse = JSONObject.parseObject(result);

                // A null or empty JSON reply is treated as an account with no prepaid money, and a
                // dialog is shown even when a listener was given.
                if (parse == null || parse.isEmpty()) {
                    DialogUtils.showMessageDialog(HzpzActivity.this, "当前账户无预付款，请开预付款");
                } else {
                    double watchMoney = parse.getDouble("watchMoney");
                    double curMoney = parse.getDouble("curMoney");
                    // The usable balance is curMoney minus watchMoney. For example, curMoney 100
                    // and watchMoney 30 give 70, so a toast lists both amounts when there is no
                    // listener, and a listener gets onResult(true, "").
                    double balance = curMoney - watchMoney;
                    if (balance > 0) {
                        if (listener == null) {
                            String message = getResources().getString(R.string.balance_account_tip1) + curMoney +
                                    getResources().getString(R.string.balance_account_tip2) + watchMoney + "";
                            showToast(message);
                        }
                    }
                    // A negative balance shows a dialog or reports false to the listener, with the
                    // message chosen by whether recSiteCode is non-empty. A balance of exactly 0
                    // shows nothing, but it still reaches the else-if below, so a listener is told
                    // true.
                    if (balance < 0) {
                        String message;
                        if (recSiteCode != null && !StrUtil.isEmpty(recSiteCode)) {
                            message = "";
                        } else {
                            message = "";
                        }

                        if (listener == null) {
                            DialogUtils.showMessageDialog(HzpzActivity.this, message);
                        } else {
                            listener.onResult(false, message);
                        }
                    } else if (listener != null) {
                        listener.onResult(true, "");
                    }
                }
            }
        });
    }

    /**
     * Callback for queryBalanceAndNotify. On success it tells the HzPaiZhaoFragment to save its
     * ID-card data and the HzLuDanFragment that the balance passed, so both fragments must already
     * exist. On failure it shows the server-derived message.
     */
    @Override
    public void onResult(boolean sucess, String message) {

        //检查账户
        if (sucess) {
            ((HzPaiZhaoFragment) paiZhaoFragment).saveIdCardInfo();
            ((HzLuDanFragment) luDanFragment).onBalanceChecked();
        } else {
            DialogUtils.showMessageDialog(this, message);
        }
    }

    /**
     * Returns the HzPaiZhaoFragment's checkInput result; a true value blocks the switch to the
     * other tab in showLuDanFragment.
     */
    private boolean isPaiZhaoActive() {
        return ((HzPaiZhaoFragment) (paiZhaoFragment)).checkInput();
    }

    @Override
    @OnClick({R.id.id_actionbar_theme_hzpz_break, R.id.id_actionbar_theme_hzpz_paizhao,
            R.id.id_actionbar_theme_hzpz_ludan})
    public void setViewOnClickListen(View v) {
        switch (v.getId()) {
            case R.id.id_actionbar_theme_hzpz_break:          //返回
                onBackPressed();

                break;

            case R.id.id_actionbar_theme_hzpz_paizhao:        //拍照
                showPaiZhaoFragment();
                break;

            case R.id.id_actionbar_theme_hzpz_ludan:          //录单
                showLuDanFragment();
                break;
        }
    }

    /**
     * 展示拍照界面
     */
    public void showPaiZhaoFragment() {

        // Reuses the cached HzPaiZhaoFragment and creates one only if the field is null, so input
        // already entered on that tab is kept.
        Fragment fragment = paiZhaoFragment;
        if (paiZhaoFragment == null) {

            fragment = new HzPaiZhaoFragment();
            paiZhaoFragment = fragment;
        }

        switchFragment(fragment);
        // Colors the tabs as selectLuDanTab sets them.
        selectLuDanTab();
    }

    /**
     * 展示录单界面
     */
    public void showLuDanFragment() {

        // The switch happens only while checkInput returns false; otherwise the click does nothing
        // here.
        if (!isPaiZhaoActive()) {
            Fragment fragment = luDanFragment;
            if (luDanFragment == null) {
                // On first use the HzLuDanFragment is created from a model built out of the
                // HzPaiZhaoFragment's current input.
                fragment = HzLuDanFragment.newInstance(((HzPaiZhaoFragment) paiZhaoFragment).buildLuDanModel());
                luDanFragment = fragment;
            }

            // The model is rebuilt and pushed on every switch, so the HzLuDanFragment always
            // reflects the latest input on the other tab, including right after it was created.
            LuDanModel model = ((HzPaiZhaoFragment) paiZhaoFragment).buildLuDanModel();
            ((HzLuDanFragment) luDanFragment).updateModel(model);
            switchFragment(fragment);
            selectPaiZhaoTab();
        }
    }

    /**
     * 余额检查，结果回调到onResult
     */
    public void queryBalanceAndNotify() {

        // Same account choice as in initData, but it passes this activity as the listener, so the
        // result arrives in onResult instead of as a toast or dialog.
        String sitecode = PrefsHelper.getString(this, "sitecode");
        String username = PrefsHelper.getString(this, "username");

        if ("".equals(PrefsHelper.getString(this, "employeeType"))) {
            checkBalance("", username, sitecode, this);
        } else {
            checkBalance(sitecode, "", "", this);
        }

    }

    /**
     * 切换fragment
     *
     * @param target
     */
    private void switchFragment(Fragment target) {

        // Selecting the fragment that is already current does nothing, so no empty transaction is
        // committed. A fragment that is not yet added is added to the frame; one that was added
        // before is shown again. Either way the old one is only hidden, which keeps its views and
        // input.
        if (target != currentFragment) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            //最初状态
            if (target == null) {
                // Initial case: currentFragment is added as is and is not reassigned.
                transaction.add(R.id.id_hzpz_frame, currentFragment);
            } else {
                if (!target.isAdded()) {
                    transaction.hide(currentFragment).add(R.id.id_hzpz_frame, target);
                } else {
                    transaction.hide(currentFragment).show(target);
                }

                // Reassigned only after the transaction is built, since hide() must target the old
                // fragment.
                currentFragment = target;
            }
            transaction.commit();
        }
    }

    /**
     * 页卡切换 - 拍照
     */
    private void selectPaiZhaoTab() {

        // Gives paiZhaoTab the theme background with white text and inverts luDanTab;
        // showLuDanFragment calls this.
        paiZhaoTab.setBackgroundColor(getResources().getColor(R.color.theme_title_bg));
        paiZhaoTab.setTextColor(Color.WHITE);

        luDanTab.setBackgroundColor(Color.WHITE);
        luDanTab.setTextColor(getResources().getColor(R.color.theme_title_bg));

    }

    /**
     * 页卡切换 - 录单
     */
    private void selectLuDanTab() {

        // The mirror of selectPaiZhaoTab: luDanTab gets the theme background and paiZhaoTab the
        // white one; initData and showPaiZhaoFragment call this.
        paiZhaoTab.setBackgroundColor(Color.WHITE);
        paiZhaoTab.setTextColor(getResources().getColor(R.color.theme_title_bg));

        luDanTab.setBackgroundColor(getResources().getColor(R.color.theme_title_bg));
        luDanTab.setTextColor(Color.WHITE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        LogUtils.i("onCreate HZPz ACT onActivityResult InstanceState");

        // Results are forwarded by hand to the HzPaiZhaoFragment when it is current, and otherwise
        // to the HzLuDanFragment.
        if (currentFragment instanceof HzPaiZhaoFragment) {
            ((HzPaiZhaoFragment) paiZhaoFragment).onActivityResult(requestCode, resultCode, data);
        } else {

            ((HzLuDanFragment) luDanFragment).onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onBackPressed() {

        HzPaiZhaoFragment fragment = (HzPaiZhaoFragment) paiZhaoFragment;

        // If the HzPaiZhaoFragment holds any input, a cancel dialog from DbRecordUtils is shown
        // instead of closing; with no input the screen closes at once.
        if (fragment.hasInput()) {
            DbRecordUtils.showCancelDialog(this);
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.i("onCreate HZPz ACT InstanceState");
        // Only a restarted activity gets a savedBundle, so the save and restore calls in onPause
        // and onResume run only in that case.
        if (savedInstanceState != null) {
            savedBundle = savedInstanceState;
            onRestoreInstanceState(savedInstanceState);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener that startLocationUpdates registered, so updates stop when the
        // screen is gone.
        locationManager.removeUpdates(locationListener);
    }

    @Override
    protected void onPause() {
        // When a saved bundle exists, the HzPaiZhaoFragment state is written into it again on each
        // pause, so onResume restores the latest values.
        super.onPause();
        //保存内容
        if (savedBundle != null) {
            onSaveInstanceState(savedBundle);
        }
        System.gc();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restores only while the current fragment is the HzPaiZhaoFragment, and reads the
        // "hzpzBundle" entry that onSaveInstanceState writes.
        if (savedInstanceState != null && currentFragment == paiZhaoFragment) {
            // Restore value of members from saved state
            fragmentBundle = savedInstanceState.getBundle("hzpzBundle");

            LogUtils.i("onCreate HZPz ACT onRestoreInstanceState");

            ((HzPaiZhaoFragment) paiZhaoFragment).restoreState(fragmentBundle);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the restore again on every resume from savedBundle, which onPause has just
        // refreshed.
        if (savedBundle != null) {
            onRestoreInstanceState(savedBundle);
        }
        System.gc();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        LogUtils.i("onCreate HZPz ACT onSaveInstanceState");

        // Saves state only while the HzPaiZhaoFragment is showing; a null bundle from saveState
        // leaves outState without the "hzpzBundle" entry.
        if (currentFragment == paiZhaoFragment) {
            fragmentBundle = ((HzPaiZhaoFragment) paiZhaoFragment).saveState();
            if (fragmentBundle != null) {
                outState.putBundle("hzpzBundle", fragmentBundle);
                LogUtils.i("HZPz ACT取图片信息InstanceState --imagePath1 =  " + fragmentBundle.getString("imagePath1"));
                LogUtils.i("HZPz ACT取图片信息InstanceState --imagePath2 =  " + fragmentBundle.getString("imagePath2"));
                LogUtils.i("HZPz2 ACT取图片信息InstanceState filePath =  "
                        + fragmentBundle.getString("filePath") + "--tempFile =  " + fragmentBundle.getString("tempFile")
                        + "--getType =  " + fragmentBundle.getString("type"));
            }
        }
    }
}

/*
 * Runs the personal-center screen: it shows the signed-in employee's saved site, name, code and
 * phone, and loads a head photo from the server, falling back to a cached URL or a default image.
 * A new photo chosen through PhotoPopWindow comes back through onActivityResult and pickCallback
 * and is uploaded by uploadHeadImage. Clicks open settings, help, the card screen or the version
 * check, sign the user out, or expand and collapse a detail panel. A data sync is paired with a
 * Timer whose CountdownTask posts to handler, which resets the update button once the count
 * reaches zero.
 */
package cn.com.elmelor.kdy.ui.fragment;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.elmelor.kdy.PersonalCenterBinding;
import cn.com.elmelor.kdy.base.BaseFragment;
import cn.com.elmelor.kdy.bean.LoginBean;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.contacts.CommonConstant;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.DdpApplication;
import cn.com.elmelor.kdy.ui.activity.LoginActivity;
import cn.com.elmelor.kdy.ui.activity.MineCardActivity;
import cn.com.elmelor.kdy.ui.activity.SettingActivity;
import cn.com.elmelor.kdy.ui.activity.WebActivity;
import cn.com.elmelor.kdy.ui.view.picker.PhotoPopWindow;
import cn.com.elmelor.kdy.ui.view.picker.PhotoPopWindow.ImageCallback;
import cn.com.elmelor.kdy.utils.AppUpdater;
import cn.com.elmelor.kdy.utils.DataSyncUtils;
import cn.com.elmelor.kdy.utils.StrUtil;
import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melnodex.lib.util.AppManager;
import com.melnodex.lib.util.DeviceInfo;
import com.melnodex.lib.util.DialogUtils;
import com.melnodex.lib.util.ImageUtils;
import com.melnodex.lib.util.NetworkUtils;
import com.melnodex.lib.util.PrefsHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class ParentFragment extends BaseFragment {
    /**
     * Seconds left in the sync countdown; set to 10 by startDataSync and decremented on the Timer
     * thread after each message is sent.
     */
    private int countdown;
    @ViewInject(R.id.id_ll_detail)
    private LinearLayout detailLayout;
    @ViewInject(R.id.id_setting_edition)
    private TextView editionText;
    /**
     * Task currently scheduled on timer; handler cancels it together with the timer when the count
     * runs out.
     */
    private CountdownTask countdownTask;
    @ViewInject(R.id.id_personal_center_head)
    private ImageView headImage;
    private PhotoPopWindow headPicker;
    @ViewInject(R.id.id_personal_center_info_img)
    private ImageView infoArrow;
    /**
     * True while a sync started by startDataSync is running; the update click refuses to start
     * another sync until handler clears it.
     */
    private boolean refreshing = false;
    /**
     * Starts true, so the first click on the info row takes the collapse branch.
     */
    private boolean expanded = true;
    /**
     * Receives the countdown values from CountdownTask on the thread that created this handler, so
     * the view and dialog updates happen there and not on the Timer thread. Only a value of zero
     * or less ends the countdown.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtils.i("msg.what: " + msg.what);
            // With countdown starting at 10, messages arrive carrying 10, 9, … 0, so this branch
            // runs on the eleventh tick, about ten seconds after the start.
            if (msg.what <= 0) {
                ParentFragment.this.timer.cancel();
                ParentFragment.this.countdownTask.cancel();
                ParentFragment.this.updateDataText.setText("数据更新");
                ParentFragment.this.refreshing = false;
                ParentFragment.this.dismissProgressDialog();
            }
        }
    };
    @ViewInject(R.id.id_personal_center_name)
    private TextView nameText;
    @ViewInject(R.id.id_personal_center_nick)
    private TextView nickText;
    @ViewInject(R.id.id_personal_center_phone)
    private TextView phoneText;
    /**
     * Receives the image chosen in the picker. Only the tag passed by the head click leads to an
     * upload; any other tag is ignored.
     */
    private ImageCallback pickCallback = new ImageCallback() {

        @Override
        public void onClick(String tag, String imagePath, Bitmap bitmap) {
            // c keeps this initial value, and the second switch does nothing, unless the hash
            // check and the equals check both match "1111".
            char c = 65535;
            switch (tag.hashCode()) {
                case 1508416:
                    if (tag.equals("1111")) {
                        c = 0;
                        break;
                    }
                    break;
            }
            switch (c) {
                case 0:
                    ParentFragment.this.uploadHeadImage(imagePath, bitmap);
                    return;
                default:
                    return;
            }
        }
    };
    @ViewInject(R.id.id_personal_center_setting)
    private ImageView settingIcon;
    private Timer timer;
    @ViewInject(R.id.id_setting_update_data)
    private TextView updateDataText;

    /**
     * Shows the image at imgUrl in the head view, or the default photo if loading fails. An
     * exception thrown by display is only printed, and the visibility call after the try still
     * runs.
     */
    private void loadHeadImage(String imgUrl) {
        try {
            new BitmapUtils(getActivity()).display(this.headImage, imgUrl, new BitmapLoadCallBack<ImageView>() {

                public void showLoadedBitmap(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    ParentFragment.this.headImage.setImageBitmap(bitmap);
                }

                public void showFallbackImage(ImageView imageView, String uri, Drawable drawable) {
                    ParentFragment.this.headImage.setImageResource(R.mipmap.normal_photo);
                }

                @Override
                public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    showLoadedBitmap(container, uri, bitmap, config, from);
                }

                @Override
                public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                    showFallbackImage(container, uri, drawable);
                }
            });
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        this.headImage.setVisibility(0);
    }

    /**
     * Fallback used whenever the server lookup cannot supply a head. It reads the URL that
     * fetchHeadImage cached under "usrHeadPortrait", and uses the default photo when nothing was
     * cached.
     */
    private void loadSavedHead() {
        String headUrl = PrefsHelper.getString(getActivity(), "usrHeadPortrait");
        if (StrUtil.isEmpty(headUrl)) {
            this.headImage.setImageResource(R.mipmap.normal_photo);
            this.headImage.setVisibility(0);
            return;
        }
        loadHeadImage(headUrl);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_parent;
    }

    /**
     * Posts the chosen file with the stored username as "usrId". The progress dialog shown here is
     * dismissed on every callback path: cancel, failure, success, and a parse error.
     */
    public void uploadHeadImage(final String headImgUrl, final Bitmap bitmap) {
        String mUser = PrefsHelper.getString(getActivity(), "username");
        String mUrlh = ApiUrls.UPLOAD_HEAD_PORTRAIT;
        RequestParams params = new RequestParams();
        params.addBodyParameter("usrId", mUser);
        params.addBodyParameter("file", new File(headImgUrl));
        showProgressDialog(true);
        sendRequest(HttpRequest.HttpMethod.POST, mUrlh, params, new RequestCallBack<String>() {

            @Override
            public void onCancelled() {
                super.onCancelled();
                ParentFragment.this.dismissProgressDialog();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("网络异常");
                ParentFragment.this.showToast(R.string.link_network_failure);
                ParentFragment.this.dismissProgressDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    String mResult = responseInfo.result;
                    LogUtils.i("mResult= " + mResult);
                    // A parse error or a missing status goes to the catch below, so only the
                    // string "1" counts as success.
                    if ("1".equals(JSON.parseObject(mResult).getString("status"))) {
                        ParentFragment.this.showLongToast("头像已上传");
                        // Prefers the bitmap the picker returned. Otherwise it builds a 600 by 400
                        // thumbnail from the file path.
                        ParentFragment.this.headImage.setImageBitmap(bitmap != null ? bitmap : ImageUtils.createThumbnail(headImgUrl, 600, 400));
                    } else {
                        ParentFragment.this.showLongToast("头像上传失败");
                    }
                    ParentFragment.this.dismissProgressDialog();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    ParentFragment.this.showLongToast("头像上传失败");
                    LogUtils.e("头像上传解析异常");
                    ParentFragment.this.dismissProgressDialog();
                }
            }
        });
    }

    @Override
    public void initData() {
        this.headPicker = new PhotoPopWindow(getActivity(), this.headImage);
        this.editionText.setText("当前版本: " + DeviceInfo.getAppVersion(getContext()));
        fetchHeadImage();
        this.settingIcon.setImageResource(R.mipmap.setting);
        String mEmpName = PrefsHelper.getString(getActivity(), "empname");
        String mSiteName = PrefsHelper.getString(getActivity(), "sitename");
        String mEmpCode = PrefsHelper.getString(getActivity(), "empcode");
        String mEmpPhone = PrefsHelper.getString(getActivity(), "empphone");
        this.nickText.setText(mSiteName + " 丨 " + mEmpName);
        // A freshly constructed LoginBean goes to the binding, so it carries none of the
        // preference values read above.
        LoginBean mLoginBean = new LoginBean();
        this.nameText.setText(mSiteName + " 丨 " + mEmpName);
        // A null or empty phone shows the employee code alone. Otherwise it shows code and phone
        // joined by the same separator as the name line.
        if (mEmpPhone == null || mEmpPhone.equals("")) {
            this.phoneText.setText(mEmpCode);
        } else {
            this.phoneText.setText(mEmpCode + " 丨 " + mEmpPhone);
        }
        ((PersonalCenterBinding) this.binding).setLoginBean(mLoginBean);
    }

    // Starts a sync and a 10 second countdown that resets the update button when it runs out
    public void startDataSync() {
        if (NetworkUtils.isNetworkConnected(getContext())) {
            showLoading();
            DataSyncUtils.startSync(getContext());
            this.updateDataText.setText("正在更新数据...");
            this.refreshing = true;
        } else {
            showToast(R.string.link_network_failure);
        }
        // Cancels the previous timer so only one countdown feeds handler. The countdown is
        // scheduled even when there is no network, and in that case handler still resets the
        // button text after about ten seconds.
        if (this.timer != null) {
            this.timer.cancel();
        }
        this.countdown = 10;
        this.timer = new Timer();
        this.countdownTask = new CountdownTask();
        // A zero delay makes the first tick, carrying 10, fire at once, then one tick per second.
        this.timer.schedule(this.countdownTask, 0, 1000);
    }

    /**
     * Asks the server for the user's head URL. Any cancel, failure or parse error falls back to
     * loadSavedHead.
     */
    public void fetchHeadImage() {
        String mUser = PrefsHelper.getString(getActivity(), "username");
        String mUrl = ApiUrls.HEAD_PORTRAIT;
        RequestParams params = new RequestParams();
        params.addBodyParameter("usrId", mUser);
        sendRequest(HttpRequest.HttpMethod.POST, mUrl, params, new RequestCallBack<String>() {

            @Override
            public void onCancelled() {
                super.onCancelled();
                LogUtils.e("网络异常");
                ParentFragment.this.loadSavedHead();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("网络异常");
                ParentFragment.this.loadSavedHead();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    String mResult = responseInfo.result;
                    LogUtils.i("mResult= " + mResult);
                    JSONObject mJson = JSON.parseObject(mResult);
                    JSONObject headData = mJson.getJSONObject("data");
                    // A response without a "data" object uses the cached URL instead.
                    if (mJson == null || headData == null) {
                        ParentFragment.this.loadSavedHead();
                        return;
                    }
                    String headUrl = headData.getString("usrHeadPortrait");
                    // An empty URL from the server shows the default photo and leaves the cached
                    // URL unchanged.
                    if (StrUtil.isEmpty(headUrl)) {
                        ParentFragment.this.headImage.setImageResource(R.mipmap.normal_photo);
                        ParentFragment.this.headImage.setVisibility(0);
                        return;
                    }
                    // Caches the URL before loading so that a later failed lookup can still show
                    // it through loadSavedHead.
                    PrefsHelper.put(ParentFragment.this.getActivity(), "usrHeadPortrait", headUrl);
                    ParentFragment.this.loadHeadImage(headUrl);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    LogUtils.e("头像数据解析异常");
                    ParentFragment.this.loadSavedHead();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getActivity();
        if (resultCode == -1) {
            switch (requestCode) {
                case 400:
                case 401:
                case 403:
                    if (this.headPicker != null) {
                        this.headPicker.setImageCallback(this.pickCallback);
                        this.headPicker.onActivityResult(requestCode, resultCode, data);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    @OnClick({R.id.mine_card, R.id.id_personal_center_setting, R.id.id_personal_center_exit, R.id.id_personal_center_head, R.id.id_setting_edition, R.id.id_personal_center_help_label, R.id.id_rl_personal_center_info, R.id.id_setting_update_data})
    public void setViewOnClickListen(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.id_personal_center_setting:
                MobclickAgent.onEvent(getActivity(), CommonConstant.UmengEvent.FUN_SETTING.getEventId());
                intent = new Intent(getActivity(), SettingActivity.class);
                break;
            case R.id.id_personal_center_exit:
                MobclickAgent.onEvent(getActivity(), CommonConstant.UmengEvent.BTN_EXIT.getEventId());
                DialogUtils.showConfirmDialog(getActivity(), "提示", "您确定要退出当前账号吗？", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sign-out clears "downtime", the stored password and the
                        // remember-password switch, stops push, finishes every activity tracked by
                        // AppManager, then opens the login screen.
                        dialog.dismiss();
                        JPushInterface.stopPush(ParentFragment.this.getActivity().getApplicationContext());
                        PrefsHelper.put(ParentFragment.this.getContext(), "downtime", "");
                        PrefsHelper.putWithFallback(ParentFragment.this.getContext(), DdpApplication.getPrefsName(), "userpass", "");
                        PrefsHelper.put(ParentFragment.this.getContext(), "record_pwd_switch", (Object) false);
                        MobclickAgent.onKillProcess(ParentFragment.this.getActivity());
                        AppManager.getInstance().finishAllActivities();
                        Intent intent = new Intent(ParentFragment.this.getActivity(), LoginActivity.class);
                        intent.setFlags(67108864);
                        ParentFragment.this.startActivity(intent);
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                return;
            case R.id.id_personal_center_head:
                // The "1111" tag is the value pickCallback matches to start an upload.
                this.headPicker.showImagePicker("1111", this.pickCallback);
                return;
            case R.id.id_personal_center_help_label:
                Intent intent2 = new Intent(getActivity(), WebActivity.class);
                intent2.putExtra("type", 103);
                intent = intent2;
                break;
            case R.id.id_rl_personal_center_info:
                // Flipping before the test means the branch below acts on the new state. The arrow
                // rotates 90→270 when the panel expands and 270→90 when it collapses.
                this.expanded = !this.expanded;
                if (this.expanded) {
                    ObjectAnimator.ofFloat(this.infoArrow, "rotation", 90.0f, 270.0f, 270.0f).setDuration(500).start();
                    // The panel slides down 20 pixels into place as it is shown. Collapsing has no
                    // slide and only changes visibility.
                    ObjectAnimator.ofFloat(this.detailLayout, "translationY", -20.0f, 0.0f, 0.0f, 0.0f).setDuration(500).start();
                    this.detailLayout.setVisibility(0);
                    return;
                }
                ObjectAnimator.ofFloat(this.infoArrow, "rotation", 270.0f, 90.0f, 90.0f).setDuration(500).start();
                this.detailLayout.setVisibility(8);
                return;
            case R.id.id_setting_edition:
                AppUpdater.getInstance().requestVersionInfo(true, getActivity());
                return;
            case R.id.id_setting_update_data:
                MobclickAgent.onEvent(getActivity(), CommonConstant.UmengEvent.FUN_UPDATA.getEventId());
                // Blocks a second sync while refreshing is set. The flag is cleared only by
                // handler when the countdown ends.
                if (this.refreshing) {
                    showLongToast("正在更新数据,请稍候");
                    return;
                } else {
                    startDataSync();
                    return;
                }
            case R.id.mine_card:
                intent = new Intent(getContext(), MineCardActivity.class);
                break;
            default:
                return;
        }
        startActivity(intent);
    }

    /**
     * Runs on the Timer's background thread. It sends the current count as the message's what
     * value and then decrements the count, so handler sees each value once.
     */
    class CountdownTask extends TimerTask {
        CountdownTask() {
        }

        @Override
        public void run() {
            ParentFragment.this.handler.sendEmptyMessage(ParentFragment.this.countdown);
            ParentFragment parentFragment = ParentFragment.this;
            parentFragment.countdown--;
        }
    }
}

/*
 * Runs a splash screen. It fades in the launch image, requests launch-image data from
 * ApiUrls.nowPicsUrl, and counts down to LoginActivity. A Timer ticks every 500 ms and sends the
 * current countdown value to a main-thread handler, which stops the timer and navigates once the
 * value reaches 0 or below. A successful response is cached under "launch_image", and a network or
 * parse failure falls back to that cache. Tapping an image that has a link pauses the countdown
 * and opens LaunchLinkActivity, and the countdown resumes when that screen returns.
 */
package cn.com.elmelor.kdy.ui.activity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import cn.com.elmelor.kdy.base.BaseActivity;
import cn.com.elmelor.kdy.bean.LaunchImgBean;
import cn.com.elmelor.kdy.bean.LaunchImgStatusBean;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.utils.BitmapUtils2;
import cn.com.elmelor.kdy.utils.StrUtil;
import cn.com.elmelor.kdy.utils.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.melnodex.lib.util.DateUtils;
import com.melnodex.lib.util.FileUtils;
import com.melnodex.lib.util.PrefsObjectStore;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.ParseException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LaunchActivity extends BaseActivity {
    @ViewInject(R.id.id_launch_iv)
    private ImageView launchImage;

    /**
     * Set from the bean chosen in loadLaunchImage; a non-empty link makes the image tappable.
     */
    private String imagesLink = "";
    private String imagesTitle = "";

    private Timer timer;
    private CountdownTask countdownTask;
    /**
     * Decremented on the Timer thread in CountdownTask, and read and reset on the main thread in
     * onActivityResult.
     */
    private int countdown = 0;
    /**
     * Created while the activity is built on the main thread, so it is bound to the main looper
     * and runs navigation on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //倒计时结束时调用跳转
            if (msg.what <= 0) {
                stopCountdown();
                // Skips navigation when the activity is already finishing, so a late tick does not
                // open LoginActivity a second time.
                if (!isFinishing()) {
                    goToLogin();
                }
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_launch;
    }

    @Override
    public void initData() {
        // 启动动画效果
        ObjectAnimator animator = ObjectAnimator.ofFloat(launchImage, "alpha", 0.5f, 1);
        animator.setDuration(1000);
        animator.start();

        requestLaunchData();
        // 倒计时结束后跳转登录页
        countdown = 6;
        startCountdown();
    }


    public void requestLaunchData() {
        // Uses a 2000 ms timeout and one retry.
        HttpUtils httpUtils = new HttpUtils(2000).configRequestRetryCount(1);
        String url = ApiUrls.nowPicsUrl;
        RequestCallBack<String> callback = new RequestCallBack<String>() {
            //请求成功执行该方法
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    String mResult = responseInfo.result;
                    LogUtils.i("mResult= " + mResult);

                    LaunchImgStatusBean infoBean = JSON.parseObject(mResult, LaunchImgStatusBean.class);

                    // On "0000" the list is cached and then displayed. Any other non-empty code is
                    // shown in a toast, and an empty code changes nothing. The cache is read only
                    // on exceptions or failure.
                    if ("0000".equals(infoBean.getErrorcode())) {
                        // 缓存启动图数据
                        new PrefsObjectStore(LaunchActivity.this).putObject("launch_image", infoBean.getData());
                        loadLaunchImage(infoBean.getData());

                    } else if (!TextUtils.isEmpty(infoBean.getErrorcode())) {
                        ToastUtil.showTopToast(LaunchActivity.this, infoBean.getErrorcode());
                    }

                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    LogUtils.e("数据解析异常");
                    // Any exception, including a null parse result, falls back to the last cached
                    // image list.
                    loadCachedLaunchData();
                }
            }

            //请求失败执行该方法
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("网络异常");

                loadCachedLaunchData();
            }

            //开始去请求网络时执行该方法
            @Override
            public void onStart() {
                LogUtils.i("onStart 启动");
            }
        };

        //发送请求
        httpUtils.send(HttpRequest.HttpMethod.GET, url, null, callback);
    }

    void startCountdown() {
        timer = new Timer();
        countdownTask = new CountdownTask();
        // 每0.5秒 递减一次
        timer.schedule(countdownTask, 0, 500);
    }

    /**
     * Cancels the timer and the task and nulls both, so later calls do nothing.
     */
    void stopCountdown() {
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (countdownTask != null) {
                countdownTask.cancel();
                countdownTask = null;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Walks the beans in order and uses the first one whose start–end range includes now. A
     * locally cached PNG is shown directly; otherwise the image is loaded from its URL and saved
     * under its name when loading completes. If no bean is in range, the list is null, or the URL
     * is empty, the default image is shown. A bean whose dates fail to parse is skipped.
     */
    private void loadLaunchImage(List<LaunchImgBean> mDatas) {
        // 判断时间是否满足显示时间的逻辑
        // 获取图片信息,判断
        // 图片信息加载出来
        String url = "";
        String imagename = "";
        if (mDatas != null) {
            for (LaunchImgBean bean : mDatas) {
                String startT = bean.getStartTime();
                String endT = bean.getEndTime();
                try {
                    if (DateUtils.isNowInRange(startT, endT)) {
                        // 在展示区间内就展示
                        imagesLink = bean.getImagesLink();
                        imagesTitle = bean.getImagesTitle();
                        url = bean.getImagesUrl();
                        imagename = bean.getImagesName();
                        // 从本地缓存获取
                        Bitmap map = BitmapUtils2.loadPng(FileUtils.getImageCacheDir(LaunchActivity.this), imagename);

                        if (map != null) {
                            launchImage.setImageBitmap(map);
                            return;
                        } else {
                            // Stops searching at the first in-range bean without a cached file,
                            // keeping its url and name for the network load below.
                            break;
                        }

                    } else {
                        LogUtils.i("不是现在显示");
                    }
                } catch (ParseException e) {
                    ThrowableExtension.printStackTrace(e);
                    LogUtils.e("数据解析失败");
                }

            }
        }

        // 没有图片地址时显示默认图片
        if (StrUtil.isEmpty(url)) {
            launchImage.setImageResource(R.mipmap.suyun);
        } else {
            // A final copy lets the listener save the downloaded bitmap under this bean's image
            // name.
            final String name = imagename;
            ImageLoader.getInstance().displayImage(url, launchImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // 保存到本地缓存
                    BitmapUtils2.savePng(loadedImage, FileUtils.getImageCacheDir(LaunchActivity.this), name);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // 图片加载失败时显示默认图片
                    LogUtils.e("图片加载失败");
                    launchImage.setImageResource(R.mipmap.suyun);


                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });

        }
    }

    // 从本地缓存读取启动图数据
    private void loadCachedLaunchData() {
        PrefsObjectStore phelp = new PrefsObjectStore(LaunchActivity.this);
        List<LaunchImgBean> mDatas = (List<LaunchImgBean>) phelp.getObject("launch_image", List.class);
        // A missing cache gives null, which loadLaunchImage handles by showing the default image.
        loadLaunchImage(mDatas);
        LogUtils.i("从Sphelper中获取  显示图片");
    }

    @Override
    @OnClick({R.id.id_launch_jump, R.id.id_launch_iv})
    public void setViewOnClickListen(View v) {
        switch (v.getId()) {
            case R.id.id_launch_jump:
                // The timer is stopped before navigating so that no pending tick can start
                // LoginActivity a second time.
                stopCountdown();
                goToLogin();
                break;
            case R.id.id_launch_iv:
                if (!StrUtil.isEmpty(imagesLink)) {
                    // 可以进行跳转
                    stopCountdown();
                    openLaunchLink();
                }
                break;
        }
    }

    private void goToLogin() {
        // 跳转到登录界面
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // Finishes the splash so it is no longer in the back stack behind the login screen.
        finish();
    }

    // 跳转到启动图链接页面
    private void openLaunchLink() {

        Intent intent = new Intent(this, LaunchLinkActivity.class);
        intent.putExtra("imagesTitle", imagesTitle);
        intent.putExtra("imagesLink", imagesLink);
        // Request 200 makes onActivityResult resume the countdown whatever result comes back.
        startActivityForResult(intent, 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 200) {
            // 返回后继续倒计时
            LogUtils.i("i: " + countdown);
            // The countdown resumes from its remaining value: if it was 4, ticks 4, 3, 2, 1, 0
            // take 2 s. A value of exactly 0 is raised to 1 so at least one more half-second
            // passes before the jump.
            if (countdown == 0) {
                countdown = 1;
            }
            LogUtils.i("i: " + countdown);
            startCountdown();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer and drops queued messages so a pending tick cannot call goToLogin after
        // destruction.
        stopCountdown();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    // 手机上的返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the splash can be left only through the countdown, the jump
        // button or the link screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 屏蔽返回键
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    class CountdownTask extends TimerTask {
        @Override
        public void run() {
            // Sends the current value as the message's what, then decrements it, so the handler
            // sees 6 first.
            handler.sendEmptyMessage(countdown--);
        }

    }
}

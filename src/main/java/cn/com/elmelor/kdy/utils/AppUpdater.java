/*
 * Checks a server for a newer app version and, when one is found, shows a dialog whose confirm
 * button hands the download URL to another app. requestVersionInfo posts to one of two endpoints
 * and parses the JSON reply into the shared version fields. It then passes control to
 * handleVersionResult, which compares version codes and calls showUpdateDialog, which builds its
 * window through createUpdateDialog. The single shared instance keeps the last reply, the current
 * dialog and its progress views between calls. isTriggered separates user-started checks, which
 * report each outcome by toast, from automatic ones, which stay silent and are skipped on a day
 * the user cancelled.
 */
package cn.com.elmelor.kdy.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.huisen.R;

import com.melnodex.lib.util.AppInfoUtils;
import com.melnodex.lib.util.DateUtils;
import com.melnodex.lib.util.DensityUtils;
import com.melnodex.lib.util.PrefsHelper;
import com.melnodex.lib.util.StringUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * 更新下载APP
 *
 */
public class AppUpdater {
    public String logTag = "DownloadManagers";
    private HttpUtils httpUtils;
    private File downloadDir;

    private TextView progressText;

    private LinearLayout buttonLayout;
    private RelativeLayout progressLayout;
    private ProgressBar progressBar;
    private String versionCode;
    private String versionName;
    private String downloadUrl;
    private String description;
    /**
     * Set from the server's isforceupdate flag; when true the dialog keeps its cancel button
     * hidden.
     */
    private boolean forceUpdate = false;

    private static AppUpdater instance;
    /**
     * Kept across calls so showUpdateDialog can tell whether a dialog is already up and which
     * activity owns it.
     */
    AlertDialog updateDialog;

    /**
     * Zero means checkUpdateIfDue has not run yet; its first call stores the current time here.
     */
    private long lastCheckTime = 0;

    public AppUpdater() {
        httpUtils = new HttpUtils();
        // getApkFilePath builds its path under this public Downloads directory, which is created
        // here with mkdir if it is absent.
        downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!downloadDir.exists()) {
            downloadDir.mkdir();
        }
    }

    /**
     * Lazily creates one shared instance on the first call, so the version fields and the dialog
     * reference persist between checks.
     */
    public static AppUpdater getInstance() {
        if (instance == null) {
            instance = new AppUpdater();
        }
        return instance;
    }

    /**
     * 请求服务器获取最新版本信息
     */
    public void requestVersionInfo(final boolean isTriggered, final Activity activity) {

        // The cancel button stores today's date under this key. An automatic check (isTriggered
        // false) on that same date returns at once, while a user-triggered one still proceeds.
        String lastRequestDate = PrefsHelper.getString(activity, "update_cancle_date");
        if (!isTriggered && DateUtils.getCurrentDate().equals(lastRequestDate)) {
            return;
        }

        RequestParams params = new RequestParams();
        params.addBodyParameter("token", "YOUR_API_TOKEN");
        params.addBodyParameter("platform", 2 + "");
        params.addBodyParameter("type", "android");

        RequestCallBack requestCallBack = new RequestCallBack<String>() {

            @Override
            public void onStart() {
                LogUtils.i("DownloadManagers.onStart 启动");
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                // Any exception here, including a non-numeric versioncode failing inside
                // handleVersionResult, lands in the catch below and is toasted only for a
                // user-triggered check.
                try {
                    String result = response.result;
                    JSONObject jsonObject = new JSONObject(result);
                    versionName = jsonObject.optString("version");
                    versionCode = jsonObject.optString("versioncode");
                    // optString gives "" for a missing versioncode, and then nothing further
                    // happens, not even a toast on a triggered check.
                    if (!StringUtils.isNullOrEmpty(versionCode)) {
                        downloadUrl = jsonObject.optString("download");
                        description = jsonObject.optString("desc");
                        // optBoolean yields false when isforceupdate is absent, so the update is
                        // optional unless the server says otherwise.
                        forceUpdate = jsonObject.optBoolean("isforceupdate");
                        LogUtils.i(versionCode + " " + downloadUrl + " " + description);
                        handleVersionResult(activity, isTriggered);
                        LogUtils.i("DownloadManagers.onSuccess 完成");
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    if (isTriggered) {
                        LogUtils.e("版本请求更新异常1" + e.getMessage());
                        Toast.makeText(activity, "版本请求更新异常" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("DownloadManagers.onFailure 异常" + s);
                if (isTriggered) {
                    LogUtils.e("版本请求更新异常");
                    Toast.makeText(activity, "版本请求更新异常2" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        };
        // AppUtil.isHuisenPackage() chooses which of the two ApiUrls endpoints receives the
        // request; the reply arrives asynchronously in the callback above.
        String url = AppUtil.isHuisenPackage() ? ApiUrls.updaterVersionUrl : ApiUrls.checkVersionUrl;
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, requestCallBack);

    }

    private void handleVersionResult(Activity activity, boolean isTriggered) {

        //服务器最新版本大于本地APK版本才会提示下载
        int currentVersion = AppInfoUtils.getVersionCode(activity);
        // Dots are stripped and the rest is read as one integer, so "2.1.3" becomes 213. That
        // number is compared with the installed version code, and an installed code of 213 or more
        // means no update.
        int newVersion = Integer.valueOf(versionCode.replace(".", ""));
        boolean newVersionFound = newVersion > currentVersion;

        if (!newVersionFound) {
            if (isTriggered) {
                Toast.makeText(activity, "当前版本已是最新版本", Toast.LENGTH_SHORT).show();
            }
            LogUtils.i("当前版本已是最新版本" + this.versionName);
            return;
        }

        // A previously saved APK named after the new versionName is removed before the dialog
        // appears.
        File file = new File(getApkFilePath());
        if (file.exists()) {
            file.delete();
        }
        // autoDownload is passed as true, which createUpdateDialog turns into a dialog the back
        // key cannot dismiss.
        showUpdateDialog(activity, true);
    }

    /**
     * 显示更新对话框
     */
    private void showUpdateDialog(final Activity activity, boolean autoDownload) {
        // A finishing activity can no longer host a dialog, so nothing is shown.
        if (activity.isFinishing()) {
            return;
        }

        // A dialog already open on this same activity is left as it is. One owned by another
        // activity is dismissed first, ignoring any exception from dismiss, so two update dialogs
        // are not stacked.
        if (updateDialog != null && updateDialog.isShowing()) {
            if (updateDialog.getOwnerActivity() == activity) {
                return;
            } else {
                try {
                    updateDialog.dismiss();
                } catch (Exception e) {

                }
            }
        }

        final View ll = View.inflate(activity, R.layout.umeng_update_dialog, null);
        // createUpdateDialog already shows the dialog, so the views below are looked up in a
        // visible window.
        updateDialog = createUpdateDialog(activity, ll, autoDownload);
        updateDialog.setOwnerActivity(activity);

        final Button ok = (Button) ll.findViewById(R.id.umeng_update_id_ok);
        Button cancel = (Button) ll.findViewById(R.id.umeng_update_id_cancel);
        TextView mUpdateContent = (TextView) ll.findViewById(R.id.umeng_update_content);

        // Stored in fields so progressHandler can update them after this method returns.
        buttonLayout = (LinearLayout) ll.findViewById(R.id.umeng_update_button_layout);
        progressLayout = (RelativeLayout) ll.findViewById(R.id.id_umeng_update_progress_layout);
        progressBar = (ProgressBar) ll.findViewById(R.id.id_umeng_update_progress);

        progressText = (TextView) ll.findViewById(R.id.id_umeng_update_file);

        // 强制更新时不显示取消按钮
        cancel.setVisibility(View.GONE);
        if (!forceUpdate) {
            cancel.setVisibility(View.VISIBLE);
        }
        mUpdateContent.setText(description);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a URL there is nothing to open, so the user is told and the dialog stays
                // open.
                if (android.text.TextUtils.isEmpty(downloadUrl)) {
                    Toast.makeText(activity, "Apk Url下载失败,连接无效", Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    // The URL goes to whatever app handles ACTION_VIEW for it; an exception, such
                    // as when no app matches, is only printed.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
                    activity.startActivity(i);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording today's date is what makes requestVersionInfo skip automatic checks
                // until the date changes.
                PrefsHelper.put(activity, "update_cancle_date", DateUtils.getCurrentDate());
                updateDialog.dismiss();
            }
        });
    }

    /**
     * Depends on versionName from the latest reply, so it must be called after a successful
     * request.
     */
    private String getApkFilePath() {
        return downloadDir.getPath() + "/" + getApkFileName();
    }

    /**
     * 更新进度动态变化
     */
    Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 下载进度变化
                case 200:
                    // A message with what 200 carries a percentage in arg1; handling it requires
                    // showUpdateDialog to have assigned progressBar and progressText first.
                    int progressValue = msg.arg1;
                    progressBar.setProgress(progressValue);
                    progressText.setText(progressValue + "%");
                    break;
            }

        }
    };

    private AlertDialog createUpdateDialog(Activity context, View ll, boolean autoDownload) {
        int screenWidth = DensityUtils.getDisplay(context).getWidth();
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialogWindowAnim1);
        builder.setView(ll);
        builder.setCancelable(autoDownload);

        AlertDialog updateDialog = builder.show();
        // Calling setCancelable on the shown dialog overrides the builder's value, so autoDownload
        // true gives a dialog that back cannot cancel.
        updateDialog.setCancelable(!autoDownload);

        Window dialog = updateDialog.getWindow();
        WindowManager.LayoutParams lp = dialog.getAttributes();
        // The dialog is centered and its width is the screen width minus dp2px(context, 100),
        // leaving equal margins on both sides.
        int dialogMargin = DensityUtils.dp2px(context, 100.0F);

        lp.x = 0;
        lp.y = 0;
        lp.width = screenWidth - dialogMargin;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;

        // Removing the decor view's padding lets the content span the full computed width.
        dialog.getDecorView().setPadding(0, 0, 0, 0);
        dialog.setAttributes(lp);
        return updateDialog;

    }

    /**
     * The first call only records the time; a request fires only once more than 5 * 60 * 1000 =
     * 300000 ms have passed since then.
     */
    public void checkUpdateIfDue(Activity activity) {
        if (lastCheckTime == 0) {
            lastCheckTime = System.currentTimeMillis();
        }

        // lastCheckTime is not updated after the first call, so every later call past that
        // five-minute mark sends another silent request.
        if (System.currentTimeMillis() - lastCheckTime > 5 * 60 * 1000) {
            requestVersionInfo(false, activity);
        }

    }

    private String getApkFileName() {
        // For example, versionName "2.1" gives "ElmeLor2.1.apk".
        return "ElmeLor" + versionName + ".apk";
    }

}

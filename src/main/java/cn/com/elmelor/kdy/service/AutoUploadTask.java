/*
 * A TimerTask that logs the saved user in again and, once the server accepts, passes control to an
 * UploadService that pushes locally stored data. run() calls upload(false), so timed runs stay
 * silent, while callers passing true get toasts on failure. One UploadService is created on the
 * first accepted login and kept for later runs, built on the DbUtils taken in the constructor.
 * Whatever listener is set when a response arrives receives the error reports and is handed to the
 * uploader.
 */
package cn.com.elmelor.kdy.service;

import android.content.Context;
import android.widget.Toast;

import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.db.DbUtilsHelper;
import cn.com.elmelor.kdy.utils.DataSyncUtils;
import cn.com.elmelor.kdy.utils.DeviceUtils;

import com.alibaba.fastjson.JSONObject;
import com.melnodex.lib.util.DeviceInfo;
import com.melnodex.lib.util.NetworkUtils;
import com.melnodex.lib.util.PrefsHelper;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.TimerTask;

public class AutoUploadTask extends TimerTask {
    private Context context;
    /**
     * May be null; every use checks it first, so errors are simply dropped when no listener is
     * set.
     */
    private MyService.UploadListener listener;
    private DbUtils dbUtils;
    private String deviceId;
    /**
     * Created lazily in startUpload and reused by every later run of this task.
     */
    private UploadService uploader;

    public AutoUploadTask(Context context) {
        this.context = context;
        // DbUtils is fetched once here and shared with the UploadService when it is first created.
        this.dbUtils = DbUtilsHelper.getDbUtils(context);
    }

    public void upload(final boolean notify) {
        // The offline check only returns early when notify is true; a timer run with no network
        // still sends the request, and the error arrives through onFailure.
        if (!NetworkUtils.isNetworkConnected(context) && notify) {
            Toast.makeText(context, "网络异常,请您稍后再试...", Toast.LENGTH_LONG).show();
            return;
        }
        deviceId = DeviceUtils.getDeviceImei(context);
        String username = PrefsHelper.getString(context, "username");
        String userpass = PrefsHelper.getString(context, "userpass");
        // The site code is the username minus its last three characters, e.g. "123456789" gives
        // "123456"; the username must have at least three characters or substring throws.
        String site = username.substring(0, username.length() - 3);
        username.substring(username.length() - 3, username.length());
        // empCode carries the full username, not the shortened site code.
        RequestParams params = DataSyncUtils.newParams().add("siteCode", site)
                .add("empCode", username)
                .add("barPassword", userpass)
                .add("pdaDeviceId", deviceId)
                .add("lbAppVersion", DeviceInfo.getAppVersion(context))
                .add("lbAppLoginType", "android")
                .conversionParams("k8login");
        // The call returns at once; login success or failure is handled later in the callbacks
        // below.
        new HttpUtils().send(HttpRequest.HttpMethod.POST, ApiUrls.oddppsDisposeUrl, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                if (listener != null) listener.onUploadError(s);
                // The toast only appears for manual uploads; the listener and the log are told in
                // both cases.
                if (notify) Toast.makeText(context, "UploadTask数据获取失败，请再试一次", Toast.LENGTH_SHORT).show();
                LogUtils.e("UploadTask数据获取失败，请再试一次");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Parsing sits inside the try, so a body that is not a JSON object ends in the
                // catch block rather than escaping the callback.
                try {
                    JSONObject jsonObject = JSONObject.parseObject(responseInfo.result);
                    String errorcode = jsonObject.getString("errorcode");
                    String errormsg = jsonObject.getString("errormsg");
                    // Any errorcode other than "0000", including a missing one, stops here and
                    // passes the server's errormsg to the listener, with no toast.
                    if (!"0000".equals(errorcode)) {
                        if (listener != null) listener.onUploadError(errormsg);
                        return;
                    }
                    // The upload only starts after the login response has passed the errorcode
                    // check.
                    startUpload(notify);
                } catch (Exception e) {
                    if (listener != null) listener.onUploadError(e.getMessage());
                    // This toast is shown whatever the value of notify.
                    Toast.makeText(context, "UploadTask数据异常，请重试", Toast.LENGTH_SHORT).show();
                    LogUtils.e("UploadTask数据异常，请重试");
                }
            }
        });
    }

    private void startUpload(boolean notify) {
        if (uploader == null) {
            uploader = new UploadService(context, dbUtils);
        }
        // The listener is handed over on every start, so a listener set after the first run still
        // reaches the uploader.
        uploader.setCallback(listener);
        uploader.startUpload(notify);
    }

    @Override
    public void run() {
        LogUtils.i("自动上传");
        // false keeps background runs free of toasts.
        upload(false);
    }


    public void setListener(MyService.UploadListener listener) {
        this.listener = listener;
    }
}

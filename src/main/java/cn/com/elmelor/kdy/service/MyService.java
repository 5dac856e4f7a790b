package cn.com.elmelor.kdy.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.lidroid.xutils.util.LogUtils;
import com.melnodex.lib.util.NetworkUtils;
import com.melnodex.lib.util.PrefsHelper;

/**
 * Started with MainActivity (stopped in its onDestroy) and bound by the screens' 上传 buttons. While
 * it lives it runs AutoUploadTask every "updatetime" minutes (set in 设置), skipping runs off Wi-Fi
 * when "wifiswitch" is on; uploadNow starts a run at once with tips shown.
 */
public class MyService extends Service {

    /** Interval used until the user picks one in the settings (the first entry, 5 minutes). */
    private static final int DEFAULT_INTERVAL_MINUTES = 5;

    public interface UploadListener {
        /** Nothing was pending. */
        void onUploadStart();

        void onUploadError(String error);

        void onUploadFinished();
    }

    public class LocalBinder extends Binder {
        public MyService getService() {
            return MyService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private Handler mainHandler;
    private long period;
    private AutoUploadTask uploadTask;

    @Override
    public void onCreate() {
        super.onCreate();
        mainHandler = new Handler(Looper.getMainLooper());
        uploadTask = new AutoUploadTask(this);

        int minutes = PrefsHelper.getInt(this, "updatetime");
        if (minutes <= 0) {
            minutes = DEFAULT_INTERVAL_MINUTES;
        }
        period = minutes * 60 * 1000L;
        // Runs on the main thread, where the upload's toasts and the uploader's Handler need a Looper.
        mainHandler.postDelayed(tick, period);
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            mainHandler.postDelayed(this, period);
            if (PrefsHelper.getBoolean(MyService.this, "wifiswitch")
                    && NetworkUtils.getNetworkType(MyService.this) != 1) {
                LogUtils.i("仅Wifi上传，跳过自动上传");
                return;
            }
            uploadTask.run();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        mainHandler.removeCallbacks(tick);
        super.onDestroy();
    }

    /**
     * Manual upload: logs in again and uploads, reporting to the listener with tips on.
     */
    public void uploadNow() {
        uploadTask.upload(true);
    }

    /**
     * null stops the callbacks, e.g. when the bound screen goes away.
     */
    public void setUploadListener(UploadListener listener) {
        uploadTask.setListener(listener);
    }
}

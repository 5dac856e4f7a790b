package cn.com.elmelor.kdy.ui;

import android.app.Application;
import android.content.Context;

import cn.com.elmelor.kdy.bean.UploadState;
import cn.com.elmelor.kdy.bean.WorkImgState;
import cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer.PrinterDriver;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.greenrobot.eventbus.EventBus;

/**
 * The application object. It keeps the shared printer driver and the per-type upload state that
 * UploadService's two worker threads report into.
 */
public class DdpApplication extends Application {

    private static DdpApplication instance;

    /**
     * The connected Bluetooth printer, published by BluetoothPrinter after a successful open.
     */
    public static PrinterDriver printerDriver;

    /**
     * One flag per upload type, true while that type still has batches to send. resetUploadState
     * raises them all, and each setXxxDone(false) call lowers one.
     */
    private boolean optRecordUploading;
    private boolean optSignUploading;
    private boolean optSignPicUploading;
    private boolean optImgUploading;
    private boolean idCardUploading;
    private boolean checkUploading;
    private boolean wtjsmImgUploading;
    private boolean problemUploading;
    private boolean luDanUploading;
    private boolean lcjUploading;
    private boolean zjlrUploading;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Screens call ImageLoader.getInstance().displayImage without configuring it themselves.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static DdpApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * The context whose preferences are written when the caller's own context is null (the second
     * argument of PrefsHelper.putWithFallback).
     */
    public static Context getPrefsName() {
        return instance;
    }

    public synchronized boolean isUploading() {
        return optRecordUploading || optSignUploading || optSignPicUploading || optImgUploading
                || idCardUploading || checkUploading || wtjsmImgUploading || problemUploading
                || luDanUploading || lcjUploading || zjlrUploading;
    }

    /**
     * Marks every type as pending at the start of a run.
     */
    public synchronized void resetUploadState() {
        optRecordUploading = true;
        optSignUploading = true;
        optSignPicUploading = true;
        optImgUploading = true;
        idCardUploading = true;
        checkUploading = true;
        wtjsmImgUploading = true;
        problemUploading = true;
        luDanUploading = true;
        lcjUploading = true;
        zjlrUploading = true;
    }

    public synchronized void setOptRecordDone(boolean uploading) {
        boolean wasUploading = isUploading();
        optRecordUploading = uploading;
        notifyIfFinished(wasUploading);
    }

    public synchronized void setOptSignDone(boolean uploading) {
        boolean wasUploading = isUploading();
        optSignUploading = uploading;
        notifyIfFinished(wasUploading);
    }

    public synchronized void setOptSignPicDone(boolean uploading) {
        boolean wasUploading = isUploading();
        optSignPicUploading = uploading;
        notifyIfFinished(wasUploading);
    }

    public synchronized void setOptImgDone(boolean uploading) {
        boolean wasUploading = isUploading();
        optImgUploading = uploading;
        notifyIfFinished(wasUploading);
    }

    public synchronized void setIdCardDone(boolean uploading) {
        boolean wasUploading = isUploading();
        idCardUploading = uploading;
        notifyIfFinished(wasUploading);
    }

    public synchronized void setCheckDone(boolean uploading) {
        boolean wasUploading = isUploading();
        checkUploading = uploading;
        notifyIfFinished(wasUploading);
    }

    public synchronized void setWtjsmImgDone(boolean uploading) {
        boolean wasUploading = isUploading();
        wtjsmImgUploading = uploading;
        notifyIfFinished(wasUploading);
    }

    public synchronized void setProblemDone(boolean uploading) {
        boolean wasUploading = isUploading();
        problemUploading = uploading;
        notifyIfFinished(wasUploading);
    }

    public synchronized void setLuDanDone(boolean uploading) {
        boolean wasUploading = isUploading();
        luDanUploading = uploading;
        notifyIfFinished(wasUploading);
    }

    public synchronized void setLcjDone(boolean uploading) {
        boolean wasUploading = isUploading();
        lcjUploading = uploading;
        notifyIfFinished(wasUploading);
    }

    public synchronized void setZjlrDone(boolean uploading) {
        boolean wasUploading = isUploading();
        zjlrUploading = uploading;
        notifyIfFinished(wasUploading);
    }

    /**
     * When the last pending type finishes, tells the upload monitor (UploadState 79465165) and the
     * work tab's pending badge (WorkImgState 79465166) that the run has ended.
     */
    private void notifyIfFinished(boolean wasUploading) {
        if (wasUploading && !isUploading()) {
            EventBus.getDefault().post(new UploadState(UploadState.END_UPLOAD, 79465165));
            EventBus.getDefault().post(new WorkImgState(UploadState.END_UPLOAD, 79465166));
        }
    }
}

package cn.com.elmelor.kdy.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import cn.com.elmelor.kdy.ui.view.zxing.view.ViewfinderView;

import com.google.zxing.Result;

/**
 * 扫码页面基类: what CaptureActivityHandler needs from a screen that shows the camera preview and
 * decodes from it.
 */
public abstract class BaseScanActivity extends Activity {

    public abstract ViewfinderView getViewfinderView();

    /**
     * The screen's CaptureActivityHandler, or null while the camera is closed.
     */
    public abstract Handler getHandler();

    public abstract void drawViewfinder();

    /**
     * Called on the main thread with each decoded code and a grey picture of the scanned area.
     */
    public abstract void handleDecode(Result obj, Bitmap barcode);
}

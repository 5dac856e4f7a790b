package cn.com.elmelor.kdy.ui.view.zxing.camera;

import android.graphics.Bitmap;

/**
 * 图片的亮度数据源, as used by the capture screen; the pixels are read the same way as in
 * decode.BitmapLuminanceSource.
 */
public class BitmapLuminanceSource extends cn.com.elmelor.kdy.ui.view.zxing.decode.BitmapLuminanceSource {

    public BitmapLuminanceSource(Bitmap bitmap) {
        super(bitmap);
    }
}

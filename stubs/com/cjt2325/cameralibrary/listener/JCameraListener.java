// Stand-in for the CJT camera library (com.cjt2325.cameralibrary), not served by any registry:
// JCameraView's result listener.
package com.cjt2325.cameralibrary.listener;

import android.graphics.Bitmap;

public interface JCameraListener {
    void captureSuccess(Bitmap bitmap);

    void recordSuccess(String url, Bitmap firstFrame);

    /**
     * The user left the camera without a result.
     */
    void quit();
}

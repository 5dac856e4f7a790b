// Stand-in for the CJT camera library (com.cjt2325.cameralibrary), not served by any registry:
// JCameraView's error listener.
package com.cjt2325.cameralibrary.listener;

public interface ErrorListener {
    void onError();

    void AudioPermissionError();
}

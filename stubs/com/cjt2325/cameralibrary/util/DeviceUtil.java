// Stand-in for the CJT camera library (com.cjt2325.cameralibrary), not served by any registry:
// device information helper.
package com.cjt2325.cameralibrary.util;

import android.os.Build;

public class DeviceUtil {

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}

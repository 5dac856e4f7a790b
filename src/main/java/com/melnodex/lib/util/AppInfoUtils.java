package com.melnodex.lib.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lidroid.xutils.util.LogUtils;

public class AppInfoUtils {

    /**
     * The installed versionCode of this app, or 0 if the lookup fails.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("getVersionCode", e);
            return 0;
        }
    }
}

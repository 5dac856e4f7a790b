/*
 * Static helpers that read device and app facts from the platform: screen width from the
 * activity's display, the app's version name from the package manager, and a device id from the
 * telephony service.
 */
package com.melnodex.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.lidroid.xutils.util.LogUtils;

public class DeviceInfo {

	/**
	 * Width is in physical pixels, not dp.
	 */
	public static int getScreenWidth(Activity context) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * A null or empty versionName yields an empty string, and a failed lookup is logged and also
	 * returns the empty initial value.
	 */
	public static String getAppVersion(Context context) {
		String version = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			version = pi.versionName;
			if ((version != null) && (version.length() > 0)) {
				return version;
			}
			return "";
		} catch (Exception e) {
			LogUtils.e("VersionInfo Exception", e);
		}

		return version;
	}

	/**
	 * 获得设备id
	 */
	public static String getDeviceId2(Context ctx) {

		return DeviceInfo.getTelephonyManager(ctx).getDeviceId();
	}

	private static TelephonyManager getTelephonyManager(Context ctx) {
		return (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
	}
}

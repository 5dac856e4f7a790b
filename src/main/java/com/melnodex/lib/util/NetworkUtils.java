/*
 * Two connectivity checks against ConnectivityManager: one ranks Wi-Fi over mobile, the other
 * accepts any network in the CONNECTED state.
 */
package com.melnodex.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	/**
	 * Returns 1 when Wi-Fi is connected, else 2 when mobile data is, else 0; Wi-Fi is checked
	 * first, so with both up the result is 1.
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (info != null && info.isConnected()) {
			return 1;
		} else {
			info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (info != null && info.isConnected()) {
				return 2;
			}
		}
		return 0;
	}

	/**
	 * Also returns false for a null context or a null connectivity service.
	 */
	public static boolean isNetworkConnected(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] aryNti = cm.getAllNetworkInfo();
			for (NetworkInfo ni : aryNti) {
				if (ni.getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}
}

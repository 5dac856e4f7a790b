/*
 * Static helpers used across the app: timestamp formatting, keyboard hiding, runtime permission
 * requests, loose emptiness checks, and printer and build flags. The printer checks read the saved
 * Bluetooth device name through PrefsHelper and test it for substrings. The build flags test the
 * application package name. Most flag methods only delegate to isCustomerBuild or isHuisenPackage,
 * so each group switches on or off together.
 */
package cn.com.elmelor.kdy.utils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.com.elmelor.kdy.task.bluetooth.BluetoothDeviceList;
import cn.com.elmelor.kdy.ui.DdpApplication;

import com.melnodex.lib.util.PrefsHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppUtil {

	/**
	 * Treats the input as epoch milliseconds and formats it to minute precision in the device's
	 * default time zone. A non-numeric value such as "abc" throws NumberFormatException, which is
	 * logged, and the result is the same empty string as for empty input.
	 */
	public static String formatTimestamp(String t) {
		if (TextUtils.isEmpty(t)) {
			return "";
		}
		try {
			long timestamp = Long.parseLong(t);
			Date date = new Date(timestamp);
			String strFormat = "yyyy-MM-dd HH:mm";
			// A new formatter is built on each call, so no SimpleDateFormat, which is not
			// thread-safe, is shared between callers.
			SimpleDateFormat sf = new SimpleDateFormat(strFormat);
			return sf.format(date);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);//捕获异常
		}
		return "";
	}

	public static void hideKeyboard(Context context, View focusedView) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// focusedView must be non-null, because its window token tells the input method which
		// window's keyboard to close.
		imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
	}

	public static boolean isDisabled() {
		return false;
	}

	/**
	 * 授权权限
	 * 
	 * @return 已授权返回 true，否则发起申请并返回 false
	 */
	public static boolean requestPermission(Activity activity,
			String permission, int requestCode) {
		// When the permission is missing, the system dialog opens asynchronously. The answer
		// arrives later in the activity's onRequestPermissionsResult with the same requestCode, so
		// the caller's action has to be retried there.
		if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity, new String[] { permission }, requestCode);
			return false;
		}
		return true;
	}

	public static boolean isHm300Device(Context context) {
		// The stored name must be non-null, or contains throws. Any name containing "HM-A300"
		// anywhere counts as a match.
		String deviceName = PrefsHelper.getString(context, BluetoothDeviceList.KEY_DEVICE_NAME);
		if (deviceName.contains("HM-A300")) {
			return true;
		}
		return false;
	}

	/**
	 * Besides null, only the exact strings "" and "null" count as empty. "NULL" and whitespace do
	 * not, unlike StrUtil.isEmpty.
	 */
	public static boolean isEmptyObject(Object obj) {
		try {
			// 判断被检测的对象是否为空.true代表空，反之...
			return (obj == null || obj.equals("") || obj.equals("null")) ? true
					: false;
		} catch (Exception e) {
			Log.d("checkObjIsEmpy", e.toString());
		}
		return false;
	}

	public static boolean isSur888OrJlpDevice() {
		// Uses the application instance instead of a caller's context, so it can be called from
		// code that has no context.
		String deviceName = PrefsHelper.getString(DdpApplication.getInstance(), BluetoothDeviceList.KEY_DEVICE_NAME);
		if (deviceName.contains("SUR888") || deviceName.contains("JLP")) {
			return true;
		}
		return false;
	}
	
	/**
	 * 定制客户打单配置
	 */
	public static boolean isCustomerBuild() {
		String packageName = DdpApplication.getInstance().getPackageName();
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		// Matches ".acmefreight" anywhere in the package name, not only as a suffix.
		return packageName.contains(".acmefreight") ? true : false;
	}

	/**
	 * 汇森版本（包名含 ".huisen"）
	 */
	public static boolean isHuisenPackage() {
		return DdpApplication.getInstance().getPackageName().contains(".huisen");
	}

	/**
	 * 多面单模式（汇森打单）
	 */
	public static boolean isMultiLabelMode() {
		return isHuisenPackage();
	}

	/**
	 * 特定版本不校验保价（同 WzldActivity 的汇森判断）
	 */
	public static boolean isSpecialBuild() {
		return isHuisenPackage();
	}

	/**
	 * 以下为定制客户版本的开关
	 */
	public static boolean isCustomEdition() {
		// This and the five methods after it all return isCustomerBuild, so none of them can be
		// toggled on its own.
		return isCustomerBuild();
	}

	public static boolean isLiteEdition() {
		return isCustomerBuild();
	}

	public static boolean isFL() {
		return isCustomerBuild();
	}

	public static boolean isLegacyPrinter() {
		return isCustomerBuild();
	}

	public static boolean isOrderEntryHidden() {
		return isCustomerBuild();
	}

	public static boolean isShareDisabled() {
		return isCustomerBuild();
	}
}

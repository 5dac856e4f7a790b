/*
 * Shows toasts through two cached Toast instances: a long one placed near the top of the screen
 * and a short one at the default position. Later calls change the text of the existing instance
 * instead of creating a new toast, so rapid calls update one toast rather than stacking several.
 */
package cn.com.elmelor.kdy.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import cn.com.elmelor.kdy.ui.DdpApplication;

public class ToastUtil {

	private static Toast longToast = null;
	private static Toast shortToast = null;

	// 在顶部显示 Toast；
	public static void showTopToast(Context context, String text) {
		if (context == null) {
			return;
		}
		if (longToast == null) {
			// The static toast keeps the context from the first call, and later calls reuse it
			// whatever context they pass.
			longToast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		} else {
			longToast.setText(text);
		}
		// Gravity is set again on every call, placing the toast 300 pixels below the top edge.
		longToast.setGravity(Gravity.TOP, 0, 300);
		longToast.show();
	}

	// 显示到顶部的Toast
	public static void showTopToast(String text) {
		showTopToast(DdpApplication.getInstance(), text);
	}

	public static void showShortToast(Context context, String text) {
		// context must be non-null on the first call, when the toast is created, since this
		// overload has no null check.
		if (shortToast == null) {
			shortToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		} else {
			shortToast.setText(text);
		}
		shortToast.show();
	}
}

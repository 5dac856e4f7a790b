/*
 * Shows a toast; both short overloads use LENGTH_SHORT and funnel into the three-argument form.
 */
package com.melnodex.lib.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void showToast(Context ctx, final int strMessageId) {
		// getText keeps any styling in the string resource, unlike getString.
		CharSequence spannedMsg = ctx.getResources().getText(strMessageId);
		showToast(ctx, spannedMsg, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context ctx, final CharSequence strMessage) {

		showToast(ctx, strMessage, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context ctx, final CharSequence strMessage,
			final int duration) {
		Toast.makeText(ctx, strMessage, duration).show();
	}
}

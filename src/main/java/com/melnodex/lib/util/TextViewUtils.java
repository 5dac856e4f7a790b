/*
 * Returns a TextView's text as a String, or empty for a null view.
 */
package com.melnodex.lib.util;

import android.widget.TextView;

public class TextViewUtils {

	public static String getTextString(TextView textView) {

		if (textView == null) {
			return "";
		}

		return textView.getText().toString();
	}
}

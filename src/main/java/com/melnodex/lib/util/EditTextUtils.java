package com.melnodex.lib.util;

import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Input helpers for the scan fields. getTextString(TextView) is inherited from TextViewUtils.
 */
public class EditTextUtils extends TextViewUtils {

    /**
     * Opens the number pad as the soft keyboard, but only through the raw input type, so letters
     * in codes (typed on a hardware keyboard, scanned or set in code) are still accepted.
     */
    public static void setNumericInputType(EditText editText) {
        editText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * Makes the field focusable and gives it focus; the caret is left where it was.
     */
    public static void focusEditText(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }

    /**
     * An empty or null text leaves the field as it is. Otherwise the text replaces the content and
     * the caret goes to its end.
     */
    public static void setTextIfNotEmpty(EditText editText, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        editText.setText(text);
        editText.setSelection(editText.getText().length());
    }

    public static void hideSoftInput(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * The field keeps focus and its caret but never raises the soft keyboard. Before API 21 the
     * input type is cleared instead, which has the same effect.
     */
    public static void disableSoftInput(EditText editText) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            editText.setShowSoftInputOnFocus(false);
        } else {
            editText.setInputType(InputType.TYPE_NULL);
        }
    }
}

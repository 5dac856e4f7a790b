package com.melnodex.lib.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.lidroid.xutils.util.LogUtils;

import java.lang.reflect.Field;

/**
 * Builds and shows the app's alert dialogs. The context must be an Activity. A button with a null
 * listener just closes the dialog, as does picking an entry of a plain list.
 */
public class DialogUtils {

    private static final String OK = "确定";
    private static final String CANCEL = "取消";

    /**
     * A message with a single OK button.
     */
    public static void showMessageDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(OK, null)
                .show();
    }

    /**
     * A titled message with a single OK button.
     */
    public static void showInfoDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(OK, null)
                .show();
    }

    /**
     * OK runs the listener; Cancel only closes.
     */
    public static void showConfirmDialog(Context context, String title, String message,
            DialogInterface.OnClickListener okListener) {
        showConfirmDialog(context, title, message, okListener, null);
    }

    public static void showConfirmDialog(Context context, String title, String message,
            DialogInterface.OnClickListener okListener,
            DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(OK, okListener)
                .setNegativeButton(CANCEL, cancelListener)
                .show();
    }

    public static void showTwoButtonDialog(Context context, String title, String message,
            DialogInterface.OnClickListener okListener,
            DialogInterface.OnClickListener cancelListener) {
        showConfirmDialog(context, title, message, okListener, cancelListener);
    }

    /**
     * Like showConfirmDialog, with the positive button labelled okText.
     */
    public static void showCustomConfirmDialog(Context context, String title, String message,
            String okText, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, okListener)
                .setNegativeButton(CANCEL, null)
                .show();
    }

    /**
     * A plain list; a tap passes the entry's index as which and closes the dialog.
     */
    public static void showItemsDialog(Context context, String[] items,
            DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setItems(items, listener)
                .show();
    }

    public static void showChoiceDialog(Context context, String[] items,
            DialogInterface.OnClickListener listener) {
        showItemsDialog(context, items, listener);
    }

    public static void showListDialog(Context context, String[] items,
            DialogInterface.OnClickListener listener) {
        showItemsDialog(context, items, listener);
    }

    /**
     * Radio list with the first entry checked. Each tap goes to choiceListener and keeps the
     * dialog open; OK goes to okListener with which = BUTTON_POSITIVE, so the caller keeps the
     * last checked index itself.
     */
    public static void showSingleChoiceDialog(Context context, String title, String[] items,
            DialogInterface.OnClickListener choiceListener,
            DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(items, 0, choiceListener)
                .setPositiveButton(OK, okListener)
                .setNegativeButton(CANCEL, null)
                .show();
    }

    /**
     * A dialog around the given view, which must not have a parent yet.
     */
    public static void showViewDialog(Context context, String title, View view, String okText,
            String cancelText, DialogInterface.OnClickListener okListener,
            DialogInterface.OnClickListener cancelListener) {
        showCancelableViewDialog(context, title, view, okText, cancelText, true, okListener,
                cancelListener);
    }

    /**
     * With cancelable false, Back and taps outside do not close the dialog; only its buttons do.
     */
    public static void showCancelableViewDialog(Context context, String title, View view,
            String okText, String cancelText, boolean cancelable,
            DialogInterface.OnClickListener okListener,
            DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .setCancelable(cancelable)
                .setPositiveButton(okText, okListener)
                .setNegativeButton(cancelText, cancelListener)
                .show();
    }

    /**
     * Called from a button listener when the input is rejected: marks the dialog as not showing,
     * so the dismiss that AlertDialog runs after the listener does nothing and the dialog stays
     * open for another try. Close it later with dismissDialogAsShowing.
     */
    public static void dismissDialog(DialogInterface dialog) {
        setShowing(dialog, false);
    }

    /**
     * Marks the dialog as showing again and dismisses it, so it closes even after dismissDialog
     * kept it open.
     */
    public static void dismissDialogAsShowing(DialogInterface dialog) {
        setShowing(dialog, true);
        dialog.dismiss();
    }

    /**
     * Sets Dialog's private mShowing flag, which Dialog.dismiss checks before closing. Where the
     * field cannot be reached, the flag stays as it is.
     */
    private static void setShowing(DialogInterface dialog, boolean showing) {
        try {
            Field field = Dialog.class.getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, showing);
        } catch (Exception e) {
            LogUtils.e("mShowing not reachable", e);
        }
    }
}

package cn.com.elmelor.kdy.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;

import cn.com.elmelor.kdy.huisen.R;

/**
 * Loading dialog built only through the static create methods, which also keep the most recently
 * created dialog in a shared static field until that dialog is dismissed.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
	}
	private static LoadingDialog instance;
	/**
	 * Not cancelable: back and outside touches leave it open until dismissed in code.
	 */
	public static LoadingDialog create(Context context) {
		instance = new LoadingDialog(context, R.style.CustomDialog);
		instance.setCancelable(false);
		return instance;
	}
	public static LoadingDialog create(Context context,boolean cancelable) {
		instance = new LoadingDialog(context, R.style.CustomDialog);
		instance.setCancelable(cancelable);
		return instance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.view_progress);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (instance == null) {
			instance = this;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (instance == this) {
			instance = null;
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Acts on the dialog from the latest create call, which is this one only while no later
		// dialog was created.
		if (instance != null && hasFocus == true) {
			instance.getWindow().getAttributes().gravity = Gravity.CENTER;
		}
	}
}

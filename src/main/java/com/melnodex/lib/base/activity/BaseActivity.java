/*
 * Subclasses supply three setup steps that onCreate runs once, after the platform's own onCreate,
 * in the fixed order views, data, listeners.
 */
package com.melnodex.lib.base.activity;

import android.app.Activity;
import android.os.Bundle;

public abstract class BaseActivity extends Activity {

	/**
	 * init views
	 */
	public abstract void initViews();

	/**
	 * load data
	 */
	public abstract void initData();

	/**
	 * set listener
	 */
	public abstract void initListeners();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initData();
		initListeners();
	}

}

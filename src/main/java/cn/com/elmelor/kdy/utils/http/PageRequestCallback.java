/*
 * Drives a RequestPageAnimation from the BaseRequest hooks, with caching on so retries can replay
 * the request. Start shows loading; a null, empty or "[]" result shows failure with retry; any
 * other result shows content; a failure shows the empty view with retry.
 */
package cn.com.elmelor.kdy.utils.http;

import android.content.Context;
import android.text.TextUtils;

public class PageRequestCallback extends BaseRequest {
	private RequestPageAnimation page; 
 
	public PageRequestCallback(Context context, RequestPageAnimation pageLayout) {
		super(context, true);
		this.page = pageLayout;
	}

	@Override
	public void onRequestStart() {
		page.showIntentLayout();
		page.hideIntentChildren();
		page.showLoading();
	}

	@Override
	public void onRequestSuccess(String resultTemp) {
		if(TextUtils.isEmpty(resultTemp) || "[]".equals(resultTemp) ) {
			page.showFailureWithRetry(this);
		}else{
			page.showContent();
			page.hideIntentChildren();
		}
	}

	@Override
	public void onRequestFailure() {
		page.showEmptyWithRetry(this);
	}

}

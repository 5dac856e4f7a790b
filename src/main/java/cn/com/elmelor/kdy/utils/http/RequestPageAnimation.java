/*
 * A RelativeLayout that wraps screen content and overlays a status layer inflated from
 * load_intent_ui. The status layer's first three children serve as the loading, empty and failure
 * views. Callers switch between the status layer and the content with the show and hide methods,
 * mostly driven by PageRequestCallback. The retry variants copy the static
 * BaseRequest.requestCache when shown, and on click they replay that copy through the given
 * PageRequestCallback.
 */
package cn.com.elmelor.kdy.utils.http;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.task.RequestListener;

import com.lidroid.xutils.http.RequestParams;

import java.util.HashMap;

public class RequestPageAnimation extends RelativeLayout {
	private RelativeLayout intentLayout; 
	private ViewGroup loadingView;
	private ViewGroup emptyView;
	private ViewGroup failureView;
	private boolean intentBroughtToFront = false;
	private LayoutParams layoutParams;
	private HashMap<String, Object> retryRequest;
	public RequestPageAnimation(Context context) {
		this(context,null);
	}
	public RequestPageAnimation(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	
	public RequestPageAnimation(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}
	
	/**
	 * Replays the request copied from the static BaseRequest.requestCache when the retry view was
	 * shown. Any method other than "get" is sent as a post.
	 */
	private void dispatchRequest(PageRequestCallback callback){
		// The replay uses the three-argument get and post, so cacheTemp is always true on retry,
		// whatever the first request used.
		HashMap<String, Object> requestCache = retryRequest;
		String url = (String)requestCache.get("url");
		RequestParams params = (RequestParams)requestCache.get("requestparams");
		RequestListener httpResponseText = (RequestListener)requestCache.get("httpresponsetext");
		String httpMethod = (String)requestCache.get("httpmethod");
		if("get".equals(httpMethod)){
			callback.get(url, params, httpResponseText);
		}else{
			callback.post(url, params, httpResponseText);
		}
	}
	
	/**
	 * 加载请求状态布局，并隐藏其中的子视图
	 */
	private void initViews() {
		//inflate a new child and add
		intentLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.load_intent_ui,null);

		//loading/empty/失败
		loadingView = (ViewGroup) intentLayout.getChildAt(0);
		// The views are taken by position, so the layout's first three children must stay in
		// loading, empty, failure order.
		emptyView = (ViewGroup) intentLayout.getChildAt(1);
		failureView = (ViewGroup) intentLayout.getChildAt(2); 

		loadingView.setVisibility(View.GONE); 
		emptyView.setVisibility(View.GONE);
		failureView.setVisibility(View.GONE);
		// The layout was inflated without a parent, so full-size params are supplied when adding
		// it.
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		intentLayout.setTag("IntentUi");
		addView(intentLayout,layoutParams);

	}


	public void showLoading(){
		hideIntentChildren();

		loadingView.setVisibility(View.VISIBLE);
	}

	public void showEmptyWithRetry(final PageRequestCallback callback) {
		// Copied now because the next cached send clears requestCache; the copy keeps this request
		// for the click. Unlike showFailureWithRetry, this does not call showIntentLayout, so the
		// content's visibility is left as it is.
		retryRequest = new HashMap<String, Object>(BaseRequest.requestCache);
		hideIntentChildren();
		emptyView.setVisibility(View.VISIBLE);
		emptyView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dispatchRequest(callback);
			}
		});
	}

	public void showFailure(){ 
		showIntentLayout();
		hideIntentChildren(); 
		failureView.setVisibility(View.VISIBLE);
	}

	public void showFailureWithRetry(final PageRequestCallback callback){
		retryRequest = new HashMap<String, Object>(BaseRequest.requestCache);
		showFailure();
		failureView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//retry
				dispatchRequest(callback);
			}
		});
	}

	public void hideIntentChildren(){
		for(int i = 0;i<intentLayout.getChildCount();i++) {
			intentLayout.getChildAt(i).setVisibility(View.GONE);
		} 
	}

	/**
	 * Hides every child of this view, content included, and then shows only the status layer.
	 */
	public void showIntentLayout(){ 
		for(int i = 0;i<getChildCount();i++) {
			View child = getChildAt(i);
			child.setVisibility(View.GONE);
		}
		intentLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Makes every child visible, the status layer too, so callers hide its children afterwards, as
	 * showContentPage does.
	 */
	public void showContent(){
		for(int i = 0;i<getChildCount();i++) {
			View child = getChildAt(i);
			child.setVisibility(View.VISIBLE);
		} 
	}

	public void showEmptyPage(){
		showIntentLayout();
		hideIntentChildren();
		emptyView.setVisibility(View.VISIBLE);
	}

	public void stopAnimation(){
		loadingView.setVisibility(View.GONE);
	}

	public void showContentPage(){
		showContent();
		hideIntentChildren();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Children declared in XML are added after the constructor adds the status layer, which
		// would leave it drawn underneath. Moving it to the front once, on the first measure,
		// keeps it on top.
		if(!intentBroughtToFront){
			//make sure intent always show above content layout
			intentLayout.bringToFront();
			intentBroughtToFront = true;
		}
	}



 

}

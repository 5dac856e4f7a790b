/*
 * Shows a web page in an in-app WebView, with the URL and title taken from the "imagesLink" and
 * "imagesTitle" intent extras. initData sets the title, configures the WebView and loads the link.
 * It then installs a view client that keeps navigation inside the WebView and switches to a
 * no-data layout on error, and a chrome client that keeps a progress dialog up until loading
 * reaches 100. Both the action-bar back button and the system back key set result code 200 and
 * close the screen.
 */
package cn.com.elmelor.kdy.ui.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elmelor.kdy.base.BaseActivity;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.utils.StrUtil;

import com.melnodex.lib.util.NetworkUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class LaunchLinkActivity extends BaseActivity {
    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView mTitle;
    @ViewInject(R.id.id_launch_link_web)
    private WebView mWebView;
    @ViewInject(R.id.act_web_nodata)
    private RelativeLayout mNoData;


    @Override
    public int getLayoutId() {
        return R.layout.activity_launch_link;
    }

    @Override
    public void initData() {
        String title = getIntent().getStringExtra("imagesTitle");
        String link = getIntent().getStringExtra("imagesLink");
        // A null or empty title falls back to the fixed default text.
        mTitle.setText(StrUtil.isEmpty(title)?"示例速递":title);

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        // When a network is connected the cache is bypassed so the page is fetched fresh; offline
        // only cached content is used, so a page never loaded before cannot appear.
        settings.setCacheMode(NetworkUtils.isNetworkConnected(this) ?  WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_CACHE_ONLY);

        mWebView.loadUrl(link);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps link clicks inside this WebView
                // instead of handing them to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On a load error the WebView is hidden, the placeholder is shown and any progress
                // dialog the chrome client opened is closed.
                mNoData.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
                dismissProgressDialog();
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Every update below 100 re-requests the dialog; it is dismissed only at 100 and
                // only while the activity is not finishing.
                if(newProgress == 100){
                    if(LaunchLinkActivity.this != null &&!LaunchLinkActivity.this.isFinishing()){
                        dismissProgressDialog();
                    }
                }else{
                    showProgressDialog(true);
                }
            }

        });
    }

    @Override
    @OnClick({R.id.id_actionbar_theme1_break})
    public void setViewOnClickListen(View v) {
        switch (v.getId()) {
            case R.id.id_actionbar_theme1_break:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Result code 200 is what a caller that used startActivityForResult receives.
        setResult(200);
        finish();
        super.onBackPressed();
    }
}

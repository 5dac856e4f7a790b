/*
 * Displays one web page in a WebView, chosen by an integer type extra that getUrlByType maps to a
 * URL and a title. initData enables JavaScript, picks network-only or cache-only loading by
 * connectivity, and loads the page. Its clients keep navigation inside the view, swap in a no-data
 * layout on error and drive a progress dialog. File requests from the page open a system image
 * chooser, and onActivityResult hands the picked Uri back to whichever stored callback is waiting.
 * For the feedback page, a JavaScript bridge lets the page close the activity.
 */
package cn.com.elmelor.kdy.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.elmelor.kdy.base.BaseActivity;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.huisen.R;

import com.melnodex.lib.util.DeviceInfo;
import com.melnodex.lib.util.NetworkUtils;
import com.melnodex.lib.util.PrefsHelper;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;

public class WebActivity extends BaseActivity {

    /**
     * Pending single-Uri callback from the older file-chooser form; cleared once answered.
     */
    private ValueCallback<Uri> filePathCallback;
    /**
     * Pending Uri-array callback from onShowFileChooser; cleared once answered.
     */
    private ValueCallback<Uri[]> filePathCallbacks;
    @ViewInject(R.id.act_web_webvview)
    private WebView webView;
    @ViewInject(R.id.act_web_nodata)
    private RelativeLayout nodata;
    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView tvTitle;
    @ViewInject(R.id.id_actionbar_theme1_break)
    private ImageView ivBreak;
    /**
     * Set by getUrlByType and shown in the action bar; stays empty for an unmatched type.
     */
    public String title = "";
    private String photoPath = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    /**
     * 获取跳转的Url地址
     */
    public String getUrlByType(int type) {
        // Maps type to a URL and a title and writes the title to the action bar. An unmatched
        // type, such as the default 0 from initData, returns an empty link and leaves the title
        // unchanged.
        String link = "";
        switch (type) {
            case 103:
                link = ApiUrls.helpCenterHtmlUrl;
                title = "帮助中心";
                break;
            case 104:
                link = ApiUrls.aboutUsHtmlUrl;
                title = "关于示例快递";
                break;
            case 105:
                link = ApiUrls.forbiddenGoodsHtmlUrl;
                title = "违禁物品查询";
                break;
            case 106:
                link = ApiUrls.restrictedGoodsHtmlUrl;
                title = "限制物品查询";
                break;
            case 107:
                link = ApiUrls.onlineForbiddenGoodsHtmlUrl;
                title = "网络禁运物品的相关规定";
                break;
            case 108:
                link = ApiUrls.packingRulesHtmlUrl;
                title = "货物包装规范及责任划分";
                break;
            case 109:
                //意见反馈--JS交互
                if (Build.VERSION.SDK_INT >= 17) {
                    // The page gets the AndroidWebView object, whose fun1FromAndroid it can call.
                    // This happens only for the feedback page and only on API 17 or later.
                    webView.addJavascriptInterface(new WebJsBridge(this), "AndroidWebView");
                }
                // The query carries the employee code and site name from preferences and the
                // device id from DeviceInfo, concatenated as they are.
                link = "http://feedback.express-portal.example?empCode=" + PrefsHelper.getString(this, "empcode") + "&siteName=" + PrefsHelper.getString(this, "sitename") + "&imei=" + DeviceInfo.getDeviceId2(this) + "&type=android";
                title = "意见反馈";
                break;
            case 112:
                link = ApiUrls.shippingNoticeHtmlUrl;
                title = "发货需知";
                break;
            case 113://电子区域查询
                link = "http://www.area-query.example/site/appIndex";
                title = "电子区域查询";
                break;
        }
        tvTitle.setText(title);
        LogUtils.i("url = " + link);
        return link;
    }


    @Override
    public void initData() {
        ivBreak.setVisibility(View.VISIBLE);
        // Defaults to 0 when the extra is missing.
        int type = getIntent().getIntExtra("type", 0);
        String url = getUrlByType(type);
        WebSettings wSet = webView.getSettings();
        wSet.setJavaScriptEnabled(true);   //打开js
        /*添加缓存机制*/
        wSet.setAppCacheEnabled(true);
        // Online, pages bypass the cache; offline, only cached copies are shown, so a page never
        // fetched before cannot load.
        wSet.setCacheMode(NetworkUtils.isNetworkConnected(this) ? WebSettings.LOAD_NO_CACHE : WebSettings.LOAD_CACHE_ONLY);
        webView.loadUrl(url);   //载入网页
        //设置Web视图
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads inside this WebView; returning true stops the system from
                // handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On a load error the page is hidden behind the no-data layout and the progress
                // dialog is closed.
                nodata.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                dismissProgressDialog();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Stores the callback and opens a chooser limited to images. The answer arrives in
                // onActivityResult under request code 1707, which must match there; returning true
                // tells the WebView the request is being handled.
                if (filePathCallback == null) return false;
                filePathCallbacks = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                Intent chooserIntent = Intent.createChooser(intent, "File Chooser");
                startActivityForResult(chooserIntent, 1707);
                return true;
            }

            @JavascriptInterface
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                // Older single-Uri form of the same request: it uses the same request code 1707
                // but stores into filePathCallback instead.
                if (valueCallback == null) {
                    return;
                }
                filePathCallback = valueCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                Intent chooserIntent = Intent.createChooser(intent, "File Chooser");
                startActivityForResult(chooserIntent, 1707);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // The progress dialog is shown on each update below 100 and dismissed at 100,
                // unless the activity is finishing.
                if (newProgress == 100) {
                    if (WebActivity.this != null && !WebActivity.this.isFinishing()) {
                        dismissProgressDialog();
                    }
                } else {
                    showProgressDialog(true);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Answers whichever file callback is pending. result is null when the chooser was
        // cancelled or returned no data. In the OK-without-intent case, an existing file at
        // photoPath is used and announced to the media scanner. The array callback receives a
        // one-element array or null, and the single callback receives the Uri or null. Each is
        // cleared after use so it is answered only once.
        if (requestCode == 1707) {
            if (filePathCallback == null && filePathCallbacks == null) {
                return;
            }
            Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
            if (result == null && data == null && resultCode == RESULT_OK && photoPath != null) {
                File cameraFile = new File(photoPath);
                if (cameraFile.exists()) {
                    result = Uri.fromFile(cameraFile);
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
                    sendBroadcast(mediaScanIntent);
                }
            }
            if (filePathCallbacks != null) {
                Uri[] results = null;
                if (result != null) {
                    results = new Uri[]{result};
                }
                filePathCallbacks.onReceiveValue(results);
                filePathCallbacks = null;
            }
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(result);
                filePathCallback = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed and released before the base class teardown runs.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always closes the activity instead of stepping back through the page history.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    @OnClick(R.id.id_actionbar_theme1_break)
    public void setViewOnClickListen(View v) {
        switch (v.getId()) {
            case R.id.id_actionbar_theme1_break:
                finish();
                break;
        }
    }

    public class WebJsBridge {
        Context context;

        protected WebJsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void fun1FromAndroid(String result) {
            Toast.makeText(context, "数据提交成功!", Toast.LENGTH_LONG).show();
            ((Activity) context).finish();
        }
    }
}

/*
 * Shows one daily-study item: the id passed in the intent is POSTed to dayTipDetailUrl, the reply
 * is parsed as a BaseOther envelope whose data holds a DayTipBean, and that bean's titleContent
 * HTML is rendered in the WebView. Each time a page finishes loading, DetailWebViewClient runs two
 * scripts, one wiring image clicks to window.imagelistner.openImage and one capping image width.
 * noDataLayout is shown on network failure or cancellation, and RequestPageAnimation switches to
 * failure or content depending on whether any HTML was obtained.
 */
package cn.com.elmelor.kdy.ui.activity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elmelor.kdy.base.BaseActivity;
import cn.com.elmelor.kdy.bean.DayTipBean;
import cn.com.elmelor.kdy.bean.json.BaseOther;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.utils.StrUtil;
import cn.com.elmelor.kdy.utils.http.RequestPageAnimation;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 每日一学详情
 */
public class DayTipDetailActivity extends BaseActivity {

    /**
     * Intent extra key under which callers must place the item id.
     */
    public static String daytipIdKey = "daytipId";

    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView titleView;

    @ViewInject(R.id.id_daytip_detail_content)
    private WebView contentWebView;
    @ViewInject(R.id.id_view_empty)
    private RequestPageAnimation emptyAnimation;

    @ViewInject(R.id.act_web_nodata)
    private RelativeLayout noDataLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_daytip_detail;
    }

    @Override
    public void initData() {
        titleView.setText("每日一学");
        Intent intent = getIntent();
        String daytipId = intent.getStringExtra(daytipIdKey);
        loadDetail(daytipId);
        // JavaScript must stay enabled, or the image scripts injected after each page load cannot
        // run.
        contentWebView.getSettings().setJavaScriptEnabled(true);
        contentWebView.setWebViewClient(new DetailWebViewClient());
        contentWebView.getSettings().setSupportZoom(true);
        contentWebView.getSettings().setBuiltInZoomControls(true);
        contentWebView.getSettings().setDisplayZoomControls(false);
    }

    @OnClick({R.id.id_actionbar_theme1_break
    })
    @Override
    public void setViewOnClickListen(final View view) {
        switch (view.getId()) {
            case R.id.id_actionbar_theme1_break://返回
                onBackPressed();
                break;

            default:
                break;
        }
    }

    private class DetailWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            //图片点击显示大图
            injectImageClickScript();
            //图片限定不要超出屏幕
            limitImageWidth();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * 为网页中的图片添加点击事件，点击时调用 window.imagelistner.openImage
     */
    private void injectImageClickScript() {
        // The script calls window.imagelistner.openImage(src), so a click does something only if
        // the WebView exposes an object under that exact name.
        String js = "javascript:" +
                "(function(){var objs = document.getElementsByTagName(\"img\"); "
                + "for(var i=0;i<objs.length;i++)  {"
                + "    objs[i].onclick=function()  "
                + "    {  "
                + "        window.imagelistner.openImage(this.src);  "
                + "    }  "
                + "}"
                + "})()";
        contentWebView.loadUrl(js);
    }

    /**
     * 之所以提供这个方法，是因为图片默认大小太大，不完整显示出来
     */
    private void limitImageWidth() {
        // maxWidth 100% scales images wider than the page down to its width and leaves smaller
        // ones unchanged.
        String js = "javascript:" +
                "(function(){var objs = document.getElementsByTagName('img'); "
                + "for(var i=0;i<objs.length;i++)  {"
                + "var img = objs[i];   "
                + "    img.style.maxWidth = '100%';"
                + "   }"
                + "})()";
        contentWebView.loadUrl(js);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void loadDetail(String daytipId) {
        RequestParams requestParams = new RequestParams();
        // The id goes in the body parameter "id"; it is null when the intent carries no extra
        // under daytipIdKey.
        requestParams.addBodyParameter("id", daytipId);
        showProgressDialog(true);
        sendRequest(HttpRequest.HttpMethod.POST, ApiUrls.dayTipDetailUrl, requestParams, new RequestCallBack<String>() {

            @Override
            public void onCancelled() {
                // Cancellation and failure are handled the same way: the no-data layout is shown
                // and the animation view is hidden.
                super.onCancelled();
                LogUtils.e("网络异常");
                showToast(R.string.link_network_failure);
                dismissProgressDialog();
                noDataLayout.setVisibility(View.VISIBLE);
                emptyAnimation.setVisibility(View.GONE);

            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("网络异常");
                showToast(R.string.link_network_failure);
                dismissProgressDialog();
                noDataLayout.setVisibility(View.VISIBLE);
                emptyAnimation.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String content = "";
                try {
                    String mResult = responseInfo.result;
                    LogUtils.i("mResult= " + mResult);
                    final BaseOther baseOther = JSON.parseObject(mResult, BaseOther.class);
                    // Only status 1 loads content; any other status shows the server's message,
                    // and content stays empty.
                    if (baseOther.getStatus() == 1) {
                        DayTipBean detailBean = JSON.parseObject(baseOther.getData(), DayTipBean.class);
                        content = detailBean.getTitleContent();
                        // The HTML is loaded with about:blank as its base URL.
                        contentWebView.loadDataWithBaseURL("about:blank", content, "text/html", "utf-8", null);
                    } else {
                        showToast(baseOther.getMsg());
                    }
                    dismissProgressDialog();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    showToast("数据解析异常");
                    LogUtils.e("数据解析异常");
                    dismissProgressDialog();
                }
                // Empty content covers a non-1 status, a parse exception and empty HTML alike, and
                // all of them end in showFailure.
                if (StrUtil.isEmpty(content)) {
                    emptyAnimation.showFailure();
                } else {
                    emptyAnimation.hideIntentChildren();
                    emptyAnimation.showContent();
                }
            }
        });
    }
}

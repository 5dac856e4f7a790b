/*
 * Shows one image full screen from a path passed in the starting Intent, loaded through Universal
 * Image Loader. The progress bar is shown when loading starts and hidden on completion,
 * cancellation or failure; on failure a toast is shown and the title is reset. The back button in
 * the action bar closes the screen.
 */
package cn.com.elmelor.kdy.ui.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.elmelor.kdy.base.BaseActivity;
import cn.com.elmelor.kdy.huisen.R;

import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片大图
 */
public class ImageDisplayActivity extends BaseActivity {

    @ViewInject(R.id.id_image_display_view)
    private ImageView imageView;
    @ViewInject(R.id.id_image_display_progress)
    private ProgressBar progressBar;
    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView titleView;

    @Override
    public int getLayoutId() {

        return R.layout.activity_image_display;
    }

    @Override
    public void initData() {

        // The path is read from the Intent extra under the empty-string key; a missing extra gives
        // null, which is handed to the loader as is.
        String path = getIntent().getStringExtra("");

        titleView.setText("");
        ImageLoader.getInstance().displayImage(path, imageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                progressBar.setVisibility(View.GONE);
                // Sets the decoded bitmap on the view by hand as well, once loading is complete.
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadingFailed(String imageUrl, View view, FailReason failReason) {

                progressBar.setVisibility(View.GONE);
                showToast("");
                titleView.setText("");
            }
        });

        // Logged after displayImage returns, so it may print before the loading callbacks run.
        LogUtils.i("init: " + path);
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
}

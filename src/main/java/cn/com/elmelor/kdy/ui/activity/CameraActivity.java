/*
 * Shows a full-screen portrait camera from JCameraView that takes a photo or records a video and
 * returns what it captured to the caller. A photo returns result 101 with its saved path. A video
 * returns 102 with the saved frame path and the video path. A camera error returns 103 with no
 * extras, and quitting finishes without setting a result. The camera view is resumed and paused
 * along with the activity.
 */
package cn.com.elmelor.kdy.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import cn.com.elmelor.kdy.huisen.R;

import com.cjt2325.cameralibrary.JCameraView;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;
import com.cjt2325.cameralibrary.util.DeviceUtil;
import com.cjt2325.cameralibrary.util.FileUtil;

public class CameraActivity extends AppCompatActivity {

    private JCameraView cameraView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//去除notification bar
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_camera);

        cameraView = (JCameraView) findViewById(R.id.jcameraview);
        //设置视频保存路径
        cameraView.setSaveVideoPath(Environment.getExternalStorageDirectory().getPath() + "/acmeexpress/image/");
        //设置只能录像或只能拍照或两种都可以
        cameraView.setFeatures(258);
        //设置提示语
        cameraView.setTip("长按录视频");
        //设置录像质量
        cameraView.setMediaQuality(1600000);
        //JCameraView监听
        cameraView.setErrorLisenter(new ErrorListener() {
            @Override
            public void onError() {

                Log.i("CJT", "camera error");
                Intent intent = new Intent();
                // Callers tell the outcomes apart by result code: 103 here, 101 for a photo and
                // 102 for a video.
                CameraActivity.this.setResult(103, intent);
                finish();
            }


            @Override
            public void AudioPermissionError() {
                Toast.makeText(CameraActivity.this, "给点录音权限可以?", Toast.LENGTH_SHORT).show();

            }
        });
        cameraView.setJCameraLisenter(new JCameraListener() {
            @Override
            public void captureSuccess(Bitmap bitmap) {
                // 获取图片bitmap
                String photo = FileUtil.saveBitmap("/acmeexpress/image/", bitmap);

                Intent intent = new Intent();
                intent.putExtra("path", photo);
                CameraActivity.this.setResult(101, intent);
                finish();
            }

            @Override
            public void recordSuccess(String url, Bitmap bitmap) {
                // 获取视频路径
                String path = FileUtil.saveBitmap("/acmeexpress/image/", bitmap);
                Log.i("CJT", "url = " + url + ", Bitmap = " + path);
                Intent intent = new Intent();
                intent.putExtra("path", path);
                intent.putExtra("videoPath", url);
                CameraActivity.this.setResult(102, intent);
                finish();
            }

            @Override
            public void quit() {
                // No result is set, so the caller receives the default cancelled result.
                finish();
            }
        });
        Log.i("CJT", DeviceUtil.getDeviceModel());
    }

    @Override
    protected void onPause() {
        Log.i("CJT", "onPause");
        super.onPause();
        // Paired with cameraView.onResume(), so the camera view follows the activity's visible lifetime.
        cameraView.onPause();
    }

    @Override
    protected void onResume() {
        Log.i("CJT", "onResume");
        super.onResume();
        cameraView.onResume();
    }

    /**
     * Hides the status and navigation bars. From KitKat on, immersive sticky mode lets the bars
     * reappear briefly on a swipe; earlier versions only hide the status bar.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }
}

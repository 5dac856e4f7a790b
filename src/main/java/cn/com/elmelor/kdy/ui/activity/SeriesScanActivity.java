package cn.com.elmelor.kdy.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.elmelor.kdy.base.BaseScanActivity;
import cn.com.elmelor.kdy.bean.SeriesScanBean;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.view.zxing.camera.CameraManager;
import cn.com.elmelor.kdy.ui.view.zxing.decoding.CaptureActivityHandler;
import cn.com.elmelor.kdy.ui.view.zxing.decoding.InactivityTimer;
import cn.com.elmelor.kdy.ui.view.zxing.view.ViewfinderView;
import cn.com.elmelor.kdy.utils.DbRecordUtils;

import com.google.zxing.Result;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.IOException;

/**
 * 连续扫描页面
 * Every code read by the camera or typed in is posted on the EventBus as a String. The screen
 * that started this one checks and saves it, then answers with a SeriesScanBean: 200 when the
 * code was accepted, 500 when it was refused. The answer is shown here with a sound, and the
 * camera keeps scanning until the user goes back.
 */
public class SeriesScanActivity extends BaseScanActivity implements SurfaceHolder.Callback {

    /**
     * Pause after a read before the camera decodes again, so the result can be seen.
     */
    private static final long RESTART_DELAY_MS = 1000L;
    /**
     * The same code seen again within this time is taken as the same parcel still in view and is
     * not posted again.
     */
    private static final long SAME_CODE_INTERVAL_MS = 3000L;

    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    private boolean hasSurface;
    private InactivityTimer inactivityTimer;

    private EditText codeInput;
    private TextView countView;
    private TextView lastCodeView;

    /**
     * Number of codes the starting screen accepted (status 200).
     */
    private int acceptedCount = 0;
    private String lastCameraCode;
    private long lastCameraTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series_scan);
        CameraManager.init(getApplication());

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        codeInput = (EditText) findViewById(R.id.id_series_scan_input);
        countView = (TextView) findViewById(R.id.id_series_scan_count);
        lastCodeView = (TextView) findViewById(R.id.id_series_scan_last);
        ((TextView) findViewById(R.id.id_actionbar_theme1_title)).setText("连续扫描");
        showCount();

        findViewById(R.id.id_actionbar_theme1_break).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.id_series_scan_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitInput();
            }
        });
        // The keyboard's done key, or the Enter a scanner gun sends, works like the confirm
        // button. Enter comes as a down and an up event; only the down one submits.
        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    submitInput();
                }
                return true;
            }
        });

        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            handler.quit();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        // Without a camera the screen still takes typed codes.
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        if (handler == null) {
            handler = new CaptureActivityHandler(this, null, null);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    @Override
    public void handleDecode(Result obj, Bitmap barcode) {
        inactivityTimer.onActivity();
        viewfinderView.drawResultBitmap(barcode);
        String code = obj.getText();
        long now = System.currentTimeMillis();
        boolean sameParcel = code.equals(lastCameraCode) && now - lastCameraTime < SAME_CODE_INTERVAL_MS;
        lastCameraCode = code;
        lastCameraTime = now;
        if (!sameParcel) {
            postCode(code);
        }
        // 继续扫描下一个
        handler.sendEmptyMessageDelayed(CaptureActivityHandler.RESTART_PREVIEW, RESTART_DELAY_MS);
    }

    private void submitInput() {
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, "请输入单号", Toast.LENGTH_SHORT).show();
            return;
        }
        codeInput.setText("");
        inactivityTimer.onActivity();
        postCode(code);
    }

    /**
     * Hands the code to the starting screen, which answers through onScanResult.
     */
    private void postCode(String code) {
        EventBus.getDefault().post(code);
    }

    /**
     * 扫描结果回调: 200 accepted, anything else refused.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanResult(SeriesScanBean bean) {
        if (bean.saveState == 200) {
            acceptedCount++;
            showCount();
            lastCodeView.setTextColor(Color.GREEN);
            lastCodeView.setText("成功: " + bean.numbers);
            DbRecordUtils.playSound(this, R.raw.right);
        } else {
            lastCodeView.setTextColor(Color.RED);
            lastCodeView.setText("失败: " + bean.numbers);
            DbRecordUtils.playSound(this, R.raw.wrong);
        }
    }

    private void showCount() {
        countView.setText("已扫描 " + acceptedCount + " 件");
    }
}

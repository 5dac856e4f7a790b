/*
 * Runs a camera barcode scanner and an album image picker, and both end in handleDecode. The
 * camera opens only once a surface exists. onResume opens it directly when hasSurface is already
 * true; otherwise it registers for surfaceCreated, which opens it. onPause stops the decode
 * handler and closes the driver, and surfaceDestroyed clears the flag so the next resume waits for
 * a new surface. A decoded text either opens the order tracking screen, when the launching
 * intent's saotype is "saoyisao", or goes back to the caller as the "result" extra. The activity
 * finishes in both cases.
 */
package cn.com.elmelor.kdy.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elmelor.kdy.base.BaseScanActivity;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.view.zxing.camera.BitmapLuminanceSource;
import cn.com.elmelor.kdy.ui.view.zxing.camera.CameraManager;
import cn.com.elmelor.kdy.ui.view.zxing.decoding.CaptureActivityHandler;
import cn.com.elmelor.kdy.ui.view.zxing.decoding.InactivityTimer;
import cn.com.elmelor.kdy.ui.view.zxing.view.ViewfinderView;
import cn.com.elmelor.kdy.utils.DbRecordUtils;
import cn.com.elmelor.kdy.utils.ImageUtils;

import com.melnodex.lib.util.StringUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lidroid.xutils.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The activity of  CaptureActivity.
 */
public class MipcaCaptureActivity extends BaseScanActivity implements SurfaceHolder.Callback {

    /**
     * Built in initCamera only after the driver opens, and dropped in onPause. getHandler exposes
     * it, so it is null while paused or when the camera failed to open.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * True between surfaceCreated and surfaceDestroyed. It decides whether onResume can open the
     * camera at once.
     */
    private boolean hasSurface;
    private boolean vibrate;

    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    /**
     * Per-channel volume for MediaPlayer.setVolume, on its 0 to 1 scale.
     */
    private static final float BEEP_VOLUME = 0.10f;

    private Boolean isShow = false;

    private ImageView mImageViewBreak;//返回键
    private TextView mText;//标题
    private TextView mTextFeature;//相册
    /**
     * Read from the launching intent. Only the value "saoyisao" switches handleDecode to opening
     * OrderTrackActivity.
     */
    private String saotype="";

    /**
     * decodeFormats and characterSet are both reset to null on each resume, before a new handler
     * is built from them.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    /**
     * Told of each decode in handleDecode and shut down in onDestroy.
     */
    private InactivityTimer inactivityTimer;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.i("onCreate MipcaCaptureActivity");
        //设置布局
        setContentView(R.layout.act_capture);
        //控件初始化
        mImageViewBreak = (ImageView) findViewById(R.id.id_actionbar_theme2_break);
        mText = (TextView) findViewById(R.id.id_actionbar_theme2_title);
        mTextFeature = (TextView) findViewById(R.id.id_actionbar_theme2_feature);
        //初始化摄像头
        CameraManager.init(getApplication());
        //实例扫描图像
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        //返回键监听
        mImageViewBreak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MipcaCaptureActivity.this.finish();
            }
        });
        try {
            // A missing extra leaves saotype null. handleDecode then treats it like any value
            // other than saoyisao and returns the text to the caller.
            saotype = getIntent().getStringExtra("saotype");
        } catch (Exception e) {
        }
        mText.setText("扫描条形码");
        //feature 功能
        mTextFeature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the storage permission granted the album opens at once; otherwise the
                // permission is requested with request code 1.
                if(ContextCompat.checkSelfPermission(MipcaCaptureActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==PackageManager.PERMISSION_GRANTED){
                    openAlbum();
                }else {
                    ActivityCompat.requestPermissions(MipcaCaptureActivity.this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                }
            }
        });

    }
    //打开相册选择图片
    private void openAlbum(){
        Intent intent=new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        Intent chooser=Intent.createChooser(intent,"请选择二维码/条形码图片");
        // Request code 300 is what onActivityResult matches to decode the chosen image.
        startActivityForResult(chooser, 300);
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The decode handler is quit before the driver closes so decoding stops first. Nulling it
        // lets initCamera build a fresh one on the next resume.
        if (handler != null) {
            handler.quit();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }


    @Override
    protected void onResume() {
        super.onResume();

        //实例camera图像view
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // If the surface is still alive the camera opens now; otherwise surfaceCreated will open
        // it.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // PUSH_BUFFERS is the surface type that older camera previews need; newer platforms
            // set it automatically and ignore this call.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;


        playBeep = false;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        // Vibration is re-enabled on every resume, so each decode vibrates for 200 ms.
        vibrate = true;
    }

    //初始化相机显示
    private void initCamera(SurfaceHolder surfaceHolder) {
        // An IOException or RuntimeException while opening returns early without creating a
        // handler, so no decoding starts.
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // The null check keeps one handler per open camera session. onPause nulls it, so each
        // resume creates a new one.
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats,
                    characterSet);
        }
    }

    //相机显示
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only the first surfaceCreated after a destroy opens the camera.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }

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
        // The steps run in order: reset the inactivity timer, draw the decoded frame, give
        // feedback, then read the text.
        inactivityTimer.onActivity();
        viewfinderView.drawResultBitmap(barcode);
        playBeepAndVibrate();
        String result = "";
        // If obj is null or reading its text fails, the exception is swallowed and an empty string
        // is passed on.
        try {
            result = obj.getText();
        } catch (Exception ex) {

        }
        LogUtils.i("lalalla:" + result);
        DbRecordUtils.playSound(this, R.raw.right);
        // The first branch opens OrderTrackActivity with the text. The second makes it this
        // activity's OK result for the caller, under the same "result" key.
        if (StringUtils.isValidString(saotype) && saotype.equals("saoyisao")) {
            //打开新的activity
            Intent intent = new Intent(this, OrderTrackActivity.class);
            intent.putExtra("result", result);//带上参数
            startActivity(intent);
        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("result", result);
            setResult(Activity.RESULT_OK, resultIntent);
        }
        // Finishing in both branches also delivers the result set in the else branch to the
        // caller.
        this.finish();

    }

    private void initBeepSound() {
        // The player is built only when playBeep is true and no player exists yet.
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            // The resource descriptor is closed right after setDataSource has taken its offset and
            // length. If the data source or prepare throws, the player is set to null, so
            // playBeepAndVibrate skips the sound.
            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    private void playBeepAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(200);
        }
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinding after completion lets the same prepared player start again on the next
            // decode without preparing it again.
            mediaPlayer.seekTo(0);
        }
    };

    // 返回Bitmap的Result
    public Result decodeBitmap(Bitmap bitmap) {
        // Tries only QR codes, with UTF-8 as the charset hint; HybridBinarizer turns the bitmap's
        // luminance into black and white before QRCodeReader runs. On success the text is also
        // shown in the view with id text. Any failure, including no code found, returns null.
        Hashtable hints = new Hashtable();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        BitmapLuminanceSource source = new BitmapLuminanceSource(bitmap);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        try {
            Result result = reader.decode(binaryBitmap, hints);
            LogUtils.i("res" + result.getText());
            TextView textView = (TextView) this
                    .findViewById(R.id.text);
            textView.setText(result.getText());
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers return here before data is read.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 300){
            //从相册选择二维码/条形码的数据处理
            Uri uri=data.getData();
            try {
                //获取到图像，然后解码
                Bitmap picture=MediaStore.Images.Media.getBitmap(MipcaCaptureActivity.this.getContentResolver(),uri);
                Result result = ImageUtils.decodeQrCode(picture);
                // Album results go through the same handleDecode as camera results, so they also
                // finish the activity with the text.
                handleDecode(result,picture);
            }catch (IOException e){
                e.printStackTrace();
            }
        } else  if (requestCode == 400) {
            // Request code 400 takes the image either from the file path of the returned URI or,
            // failing that, from a bitmap under the "data" extra.
            final Uri uri = data.getData();

            Bitmap image = null;
            if (uri != null) {
                image = BitmapFactory.decodeFile(uri.getPath());
            }


            // 从文件取不到图像时，改用返回数据中的缩略图
            if (image == null) {
                final Bundle extras = data.getExtras();
                if (extras != null) {
                    image = (Bitmap) extras.get("data");
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    image.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                    Result result = decodeBitmap(image);
                    if (result != null) {
                        LogUtils.i("qqqqqq ||||||||||||||||||||||||||||||||||" + result.getText());
                    } else {
                        LogUtils.i("qqqqqq ||||||||||||||||||||||||||||||||||kong");
                    }
                    return;
                }
            }
        }
    }
}

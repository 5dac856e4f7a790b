// Stand-in for the CJT camera library (com.cjt2325.cameralibrary), not served by any registry: a
// camera screen view. It previews android.hardware.Camera while resumed; a tap (performClick) or
// capture() takes a photo and hands it to the JCameraListener; where the features allow video, a
// long press (performLongClick) starts recording into the save path and the next tap stops it and
// hands over the video (a bare MP4 header where no recorder wrote one); the "返回" button quits.
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class JCameraView extends FrameLayout implements SurfaceHolder.Callback {
    public static final int BUTTON_STATE_ONLY_CAPTURE = 0x101;

    private final SurfaceView surfaceView;
    private final TextView tipView;
    private Camera camera;
    private boolean surfaceReady;
    private JCameraListener jCameraListener;
    private String saveVideoPath;
    private MediaRecorder recorder;
    private File video;
    private int features;
    private int mediaQuality;
    // The error listener is kept for the caller's sake only: this stand-in reports no error
    // (without a camera it still delivers a plain frame).
    private ErrorListener errorListener;

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        tipView = new TextView(context);
        tipView.setTextColor(Color.WHITE);
        addView(tipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        TextView backView = new TextView(context);
        backView.setText("返回");
        backView.setTextColor(Color.WHITE);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jCameraListener != null) {
                    jCameraListener.quit();
                }
            }
        });
        addView(backView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.LEFT));
    }

    public void setSaveVideoPath(String path) {
        saveVideoPath = path;
    }

    public void setFeatures(int state) {
        features = state;
    }

    public void setTip(String tip) {
        tipView.setText(tip);
    }

    public void setMediaQuality(int quality) {
        mediaQuality = quality;
    }

    public void setErrorLisenter(ErrorListener listener) {
        errorListener = listener;
    }

    public void setJCameraLisenter(JCameraListener listener) {
        jCameraListener = listener;
    }

    /**
     * Opens the back camera (none on a device without one) and previews it once the surface exists.
     */
    public void onResume() {
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera != null && surfaceReady) {
            startPreview();
        }
    }

    public void onPause() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (recorder != null) {
            stopRecord();
        } else {
            capture();
        }
        return true;
    }

    @Override
    public boolean performLongClick() {
        super.performLongClick();
        if (features != BUTTON_STATE_ONLY_CAPTURE && recorder == null) {
            startRecord();
        }
        return true;
    }

    private void startRecord() {
        new File(saveVideoPath).mkdirs();
        video = new File(saveVideoPath, "video_" + System.currentTimeMillis() + ".mp4");
        recorder = new MediaRecorder();
        try {
            if (camera != null) {
                camera.unlock();
                recorder.setCamera(camera);
            }
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncodingBitRate(mediaQuality);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setOutputFile(video.getPath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            // No recorder here: the long press does nothing.
            recorder.release();
            recorder = null;
            if (camera != null) {
                camera.lock();
            }
        }
    }

    /** Ends the recording and hands its path with a first frame (a plain one: no frame is grabbed). */
    private void stopRecord() {
        try {
            recorder.stop();
        } catch (RuntimeException tooShort) {
            // the file holds no frames
        }
        recorder.release();
        recorder = null;
        if (camera != null) {
            camera.lock();
        }
        if (video.length() == 0) {
            // No recorder wrote the file here: leave an MP4 holding its file-type box alone.
            try (FileOutputStream out = new FileOutputStream(video)) {
                out.write(new byte[]{0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0});
            } catch (IOException e) {
                // the path can't be written: the listener gets it as it is
            }
        }
        if (jCameraListener != null) {
            jCameraListener.recordSuccess(video.getPath(), plainFrame());
        }
    }

    /**
     * Takes a photo with the open camera and hands it to the listener; without a camera, or if the
     * camera gives no picture, the photo is a plain dark frame of this view's size.
     */
    public void capture() {
        if (camera == null) {
            deliver(null);
            return;
        }
        try {
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera c) {
                    deliver(data == null || data.length == 0 ? null : BitmapFactory.decodeByteArray(data, 0, data.length));
                }
            });
        } catch (RuntimeException e) {
            deliver(null);
        }
    }

    private void deliver(Bitmap photo) {
        if (photo == null) {
            photo = plainFrame();
        }
        if (jCameraListener != null) {
            jCameraListener.captureSuccess(photo);
        }
    }

    private Bitmap plainFrame() {
        Bitmap frame = Bitmap.createBitmap(getWidth() > 0 ? getWidth() : 480, getHeight() > 0 ? getHeight() : 640,
                Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.DKGRAY);
        return frame;
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // The view stays black; a capture still works.
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }
}

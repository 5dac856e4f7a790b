/*
 * The constructor starts the decode thread and the preview. Because state starts at SUCCESS,
 * restartPreviewAndDecode moves to PREVIEW and asks for the first frame and a focus pass. Each
 * frame reaches the decode thread's handler as DECODE. That thread rotates and decodes the frame,
 * then answers on the main looper with DECODE_SUCCEEDED or DECODE_FAILED. A failure asks for the
 * next frame, so only one frame request is outstanding at a time. quit sets DONE, stops that
 * thread's looper and drops any answers still queued.
 */
package cn.com.elmelor.kdy.ui.view.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.com.elmelor.kdy.base.BaseScanActivity;
import cn.com.elmelor.kdy.ui.view.zxing.camera.CameraManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * 扫码消息处理: runs on the main thread, starts the preview and a decode thread, and keeps asking
 * the camera for frames and focus until a code is decoded. The decoded code goes to
 * handleDecode; after that nothing more is decoded until RESTART_PREVIEW is sent.
 */
public final class CaptureActivityHandler extends Handler {

    /**
     * These codes are the what of messages on both handlers. DECODE is handed to the camera
     * manager together with the decode thread's handler; the decode thread then reads the frame
     * bytes from obj and the width and height from arg1 and arg2. QUIT goes to the decode thread,
     * and the other codes come back to this handler.
     */
    public static final int AUTO_FOCUS = 1;
    public static final int RESTART_PREVIEW = 2;
    public static final int DECODE = 3;
    public static final int DECODE_SUCCEEDED = 4;
    public static final int DECODE_FAILED = 5;
    public static final int QUIT = 6;

    /**
     * SUCCESS is the start state and the state after a decode. Only in PREVIEW does an AUTO_FOCUS
     * start the next focus pass, and only from SUCCESS does restartPreviewAndDecode begin a new
     * round. DONE blocks both.
     */
    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final BaseScanActivity activity;
    private final DecodeThread decodeThread;
    private State state;

    public CaptureActivityHandler(BaseScanActivity activity, Vector<BarcodeFormat> decodeFormats,
                                  String characterSet) {
        // The main looper makes handleMessage run on the UI thread, whichever thread builds this
        // handler, so the activity can draw from its callbacks.
        super(Looper.getMainLooper());
        this.activity = activity;
        decodeThread = new DecodeThread(decodeFormats, characterSet);
        decodeThread.start();
        // This must come before the next call. restartPreviewAndDecode acts only from SUCCESS, so
        // without it the first frame would never be requested.
        state = State.SUCCESS;
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case AUTO_FOCUS:
                // One focus pass ends, so start the next one while still scanning.
                if (state == State.PREVIEW) {
                    CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
                }
                break;
            case RESTART_PREVIEW:
                restartPreviewAndDecode();
                break;
            case DECODE_SUCCEEDED:
                state = State.SUCCESS;
                // The array is the one decode builds: the Result first, the thumbnail bitmap
                // second.
                Object[] decoded = (Object[]) message.obj;
                activity.handleDecode((Result) decoded[0], (Bitmap) decoded[1]);
                break;
            case DECODE_FAILED:
                // Nothing found in this frame, try the next one.
                state = State.PREVIEW;
                // getHandler blocks until the decode thread has created its handler.
                CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
                break;
        }
    }

    /**
     * Stops the preview and the decode thread. Called before the camera is closed.
     */
    public void quit() {
        // DONE is set first, so a focus callback that arrives late does not start another pass,
        // and a RESTART_PREVIEW does nothing.
        state = State.DONE;
        CameraManager.get().stopPreview();
        Message.obtain(decodeThread.getHandler(), QUIT).sendToTarget();
        try {
            // The wait is at most 500 ms. If the thread is still running after that, quit goes on
            // anyway.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // 继续退出
        }
        // This drops answers the decode thread posted before it stopped, so handleDecode is not
        // called after quit.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    private void restartPreviewAndDecode() {
        // A RESTART_PREVIEW received during PREVIEW is ignored, which keeps a second frame request
        // from being queued.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
            CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
            activity.drawViewfinder();
        }
    }

    /**
     * 解码线程: has its own looper so decoding never blocks the screen.
     */
    private final class DecodeThread extends Thread {

        private final Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
        /**
         * Released once run has assigned the handler. getHandler waits on it, because the thread
         * may not have run yet.
         */
        private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
        private Handler handler;

        DecodeThread(Vector<BarcodeFormat> decodeFormats, String characterSet) {
            // A null or empty list falls back to eleven formats: nine one-dimensional codes, plus
            // QR Code and Data Matrix.
            if (decodeFormats == null || decodeFormats.isEmpty()) {
                decodeFormats = new Vector<BarcodeFormat>();
                decodeFormats.add(BarcodeFormat.CODE_128);
                decodeFormats.add(BarcodeFormat.CODE_39);
                decodeFormats.add(BarcodeFormat.CODE_93);
                decodeFormats.add(BarcodeFormat.CODABAR);
                decodeFormats.add(BarcodeFormat.ITF);
                decodeFormats.add(BarcodeFormat.EAN_13);
                decodeFormats.add(BarcodeFormat.EAN_8);
                decodeFormats.add(BarcodeFormat.UPC_A);
                decodeFormats.add(BarcodeFormat.UPC_E);
                decodeFormats.add(BarcodeFormat.QR_CODE);
                decodeFormats.add(BarcodeFormat.DATA_MATRIX);
            }
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
            if (characterSet != null) {
                hints.put(DecodeHintType.CHARACTER_SET, characterSet);
            }
            // The callback runs on the decode thread while a frame is being decoded. That is why
            // addPossibleResultPoint is synchronized.
            hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ResultPointCallback() {
                @Override
                public void foundPossibleResultPoint(ResultPoint point) {
                    activity.getViewfinderView().addPossibleResultPoint(point);
                }
            });
        }

        Handler getHandler() {
            try {
                // If the wait is interrupted before countDown, the method can return null.
                handlerInitLatch.await();
            } catch (InterruptedException e) {
                // 继续
            }
            return handler;
        }

        @Override
        public void run() {
            // The no-argument Handler below binds to the current thread's looper, so prepare must
            // come first.
            Looper.prepare();
            final MultiFormatReader reader = new MultiFormatReader();
            reader.setHints(hints);
            handler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    switch (message.what) {
                        case DECODE:
                            decode(reader, (byte[]) message.obj, message.arg1, message.arg2);
                            break;
                        case QUIT:
                            // Ending the loop lets run return, which is what the join in quit
                            // waits for.
                            Looper.myLooper().quit();
                            break;
                    }
                }
            };
            // countDown comes after the handler is assigned, so a caller woken by await sees a
            // non-null handler.
            handlerInitLatch.countDown();
            Looper.loop();
        }

        /**
         * The camera frame is landscape; it is turned by 90 degrees to match the portrait screen
         * before the framing rectangle is cut out and read.
         */
        private void decode(MultiFormatReader reader, byte[] data, int width, int height) {
            // Each pixel (x, y) of the width-wide frame goes to row x, column height-1-y of a
            // height-wide image. With width 4 and height 3, pixel (0,0) lands at index 2, which is
            // row 0, column 2. Only the first width*height bytes of data are read.
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    rotated[x * height + height - y - 1] = data[x + y * width];
                }
            }
            // Width and height are swapped because the rotated image is height pixels wide.
            PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(rotated, height, width);
            Result rawResult = null;
            try {
                rawResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException re) {
                // 本帧没有条码
            } finally {
                // The reader is reset in finally, so the next frame starts clean whether or not a
                // code was found.
                reader.reset();
            }
            if (rawResult != null) {
                int[] pixels = source.renderThumbnail();
                int thumbWidth = source.getThumbnailWidth();
                Bitmap barcode = Bitmap.createBitmap(pixels, 0, thumbWidth, thumbWidth,
                        source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
                // Both answers go to the outer handler, so the activity is called on the main
                // thread.
                Message.obtain(CaptureActivityHandler.this, DECODE_SUCCEEDED,
                        new Object[]{rawResult, barcode}).sendToTarget();
            } else {
                Message.obtain(CaptureActivityHandler.this, DECODE_FAILED).sendToTarget();
            }
        }
    }
}

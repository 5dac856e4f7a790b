/*
 * Each onDraw pass reads the framing rectangle from CameraManager and paints the mask. In live
 * mode it also paints the corners, the laser line and the gathered points, then asks for a redraw
 * of the frame area 30 ms later, which keeps the animation going. With a result bitmap set, it
 * returns before that request, so the animation stops until drawViewfinder invalidates again. The
 * decode thread feeds points through addPossibleResultPoint, and onDraw swaps out the list under
 * the same lock.
 */
package cn.com.elmelor.kdy.ui.view.zxing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import cn.com.elmelor.kdy.ui.view.zxing.camera.CameraManager;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描框: darkens the screen outside the framing rectangle and draws its corners, a moving scan
 * line and the points the decoder is looking at. After a decode it shows the scanned picture in
 * the frame until drawViewfinder is called again.
 */
public final class ViewfinderView extends View {

    private static final long ANIMATION_DELAY = 30L;
    /**
     * The top byte is alpha, so the mask behind a result (0xB0) is darker than the live mask
     * (0x60).
     */
    private static final int MASK_COLOR = 0x60000000;
    private static final int RESULT_COLOR = 0xB0000000;
    private static final int CORNER_COLOR = 0xFF2FDFBD;
    private static final int LASER_COLOR = 0xFF2FDFBD;
    private static final int POINT_COLOR = 0xC0FFFF00;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int cornerLength;
    private final int cornerWidth;
    private Bitmap resultBitmap;
    private int laserTop;
    private List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels. At density 3, the corners are 60 px long and 12 px thick.
        cornerLength = (int) (20 * density);
        cornerWidth = (int) (4 * density);
    }

    @Override
    public void onDraw(Canvas canvas) {
        CameraManager cameraManager = CameraManager.get();
        Rect frame = cameraManager.getFramingRect();
        int width = getWidth();
        int height = getHeight();

        // 扫描框外的遮罩
        paint.setColor(resultBitmap != null ? RESULT_COLOR : MASK_COLOR);
        // The four rectangles cover the areas above, left of, right of and below the frame,
        // leaving the frame itself clear.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        if (resultBitmap != null) {
            // setAlpha keeps the RGB of the colour set above and only changes alpha. The null
            // source rectangle stretches the whole bitmap to fill the frame.
            paint.setAlpha(0xA0);
            canvas.drawBitmap(resultBitmap, null, frame, paint);
            return;
        }

        // 四个角
        paint.setColor(CORNER_COLOR);
        canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerWidth, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + cornerWidth, frame.top + cornerLength, paint);
        canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerWidth, paint);
        canvas.drawRect(frame.right - cornerWidth, frame.top, frame.right, frame.top + cornerLength, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerWidth, frame.left + cornerLength, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerWidth, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerWidth, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - cornerWidth, frame.bottom - cornerLength, frame.right, frame.bottom, paint);

        // 扫描线, moving down and starting again at the top
        if (laserTop < frame.top || laserTop > frame.bottom - cornerWidth) {
            laserTop = frame.top;
        }
        laserTop += cornerWidth;
        paint.setColor(LASER_COLOR);
        canvas.drawRect(frame.left + cornerWidth, laserTop, frame.right - cornerWidth,
                laserTop + cornerWidth / 2 + 1, paint);

        // 识别中的特征点, found on the last frame
        List<ResultPoint> points;
        // The swap happens under the lock, so points added while drawing go into the new list.
        // None are lost or drawn twice.
        synchronized (this) {
            points = possibleResultPoints;
            possibleResultPoints = new ArrayList<ResultPoint>();
        }
        if (!points.isEmpty()) {
            Rect previewFrame = cameraManager.getFramingRectInPreview();
            // Points are in preview coordinates. If the frame is 600 px wide and the preview frame
            // 300 px, then scaleX is 2, and a point at x = 50 is drawn at frame.left + 100.
            float scaleX = frame.width() / (float) previewFrame.width();
            float scaleY = frame.height() / (float) previewFrame.height();
            paint.setColor(POINT_COLOR);
            for (ResultPoint point : points) {
                canvas.drawCircle(frame.left + point.getX() * scaleX,
                        frame.top + point.getY() * scaleY, cornerWidth, paint);
            }
        }

        // Only the frame area is invalidated, because nothing outside it changes in live mode.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }

    /**
     * Clears the scanned picture and goes back to the live frame.
     */
    public void drawViewfinder() {
        resultBitmap = null;
        invalidate();
    }

    /**
     * Shows the scanned picture in the frame.
     */
    public void drawResultBitmap(Bitmap barcode) {
        // The invalidate leads to onDraw's early return, so the animation stops while the picture
        // is shown.
        resultBitmap = barcode;
        invalidate();
    }

    /**
     * Called from the decode thread.
     */
    public synchronized void addPossibleResultPoint(ResultPoint point) {
        // This uses the same lock as the swap in onDraw.
        possibleResultPoints.add(point);
    }
}

/*
 * Bitmap helpers for resizing, rendering drawables and scroll views into bitmaps, building QR
 * codes with an optional centered logo, and reading or writing PNG and JPEG files. The methods are
 * independent static calls. createQrCode is the only caller of overlayBitmap, and savePng checks
 * isExternalStorageMounted before touching the file system.
 */
package cn.com.elmelor.kdy.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.ScrollView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * 保存图片功能类
 */
public class BitmapUtils2 {
    /**
     * 图片按比例缩放方法，长边缩放为1000
     * @param image （根据Bitmap图片缩放）
     * @return
     */
    public static Bitmap scaleBitmap(Bitmap image, int ew, int eh) {
        // The longer side is scaled to exactly 1000 and the other side keeps the ratio, so images
        // are enlarged as well as reduced. For example, 2000x1500 becomes 1000x750, 500x400
        // becomes 1000x800, and a square takes the else branch and becomes 1000x1000.
        int width = image.getWidth();
        int height = image.getHeight();
        float newWidth;
        float newHeight;
        if (width > height) {
            newWidth = 1000;
            newHeight = height / (width / newWidth);
        } else {
            newHeight = 1000;
            newWidth = width / (height / newHeight);
        }
        // The two factors come out equal, and createBitmap applies them through the matrix with
        // filtering on.
        float scaleWidth = newWidth / width;
        float scaleHeight = newHeight / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(image, 0, 0, width, height, matrix, true);
    }

    /**
     * Returns the base unchanged when the logo is null or has zero size, and null when the base is
     * null, has zero size, or drawing fails.
     */
    private static Bitmap overlayBitmap(Bitmap bm, Bitmap logo) {
        if (bm == null) {
            return null;
        }
        if (logo == null) {
            return bm;
        }
        int bmWidth = bm.getWidth();
        int bmHeight = bm.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();
        if (bmWidth == 0 || bmHeight == 0) {
            return null;
        }
        if (logoWidth == 0 || logoHeight == 0) {
            return bm;
        }
        // The factor makes the logo one fifth of the base width; a 500-pixel code with a 200-pixel
        // logo gives 0.5, so the logo is drawn 100 pixels wide.
        float scaleFactor = bmWidth * 1.0f / 5 / logoWidth;
        Bitmap newBitmap = Bitmap.createBitmap(bmWidth, bmHeight,
                Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawBitmap(bm, 0, 0, null);
            // Scaling about the center and drawing the logo at the centered unscaled offset keeps
            // the scaled logo centered as well.
            canvas.scale(scaleFactor, scaleFactor, bmWidth / 2, bmHeight / 2);
            canvas.drawBitmap(logo, (bmWidth - logoWidth) / 2,
                    (bmHeight - logoHeight) / 2, null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
        } catch (Exception e) {
            e.getStackTrace();
            return null;
        }

        return newBitmap;
    }

    /**
     * Draws at the drawable's intrinsic size, which is -1 for drawables without one, and
     * createBitmap rejects that with an exception. Only a fully opaque drawable gets RGB_565,
     * which stores no alpha.
     */
    public static Bitmap drawableToBitmap(Drawable drawable)
    {
        //取drawable的长宽
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        //取drawable的颜色格式
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        //建立对应bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        //建立对应bitmap的画布
        Canvas canvas = new Canvas(bitmap);
        // The drawable draws only within its bounds, so they are set to cover the whole new
        // bitmap.
        drawable.setBounds(0, 0, width, height);
        //把drawable内容画到画布中
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 截取scrollview
     */
    public static Bitmap captureScrollView(ScrollView scrollView) {
        // The height is the sum of the children's heights, so the bitmap covers all scrollable
        // content rather than only the visible area; RGB_565 drops transparency.
        Bitmap bitmap = null;
        int h = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            h += scrollView.getChildAt(i).getHeight();
        }
        bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        scrollView.draw(canvas);
        return bitmap;
    }

    public static Bitmap createQrCode(String url, int width, int height, Bitmap mbt) {
        // A null or empty text returns null before any encoding.
        if (url == null || "".equals(url)) {
            return null;
        }
        try {
			/* 下面是关键的编码部分 */
            Hashtable<EncodeHintType, Object> hTable = new Hashtable<EncodeHintType, Object>();
            // Level H lets a QR code recover about 30% of damaged modules, which leaves room for
            // the logo placed over its center.
            hTable.put(EncodeHintType.CHARACTER_SET, "utf-8");

            // 容错级别(QRCode.H为最高级别)
            hTable.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

            QRCodeWriter writer = new QRCodeWriter();
            // Encoding failures, such as text too long for a QR code, throw WriterException, and
            // the method then returns null.
            BitMatrix mBitMatrix = writer.encode(url, BarcodeFormat.QR_CODE,
                    width, height, hTable);
            // 开始利用二维码数据创建Bitmap图片，分别设为白色和黑黑色
            int[] pixels = new int[width * height];
            // Fills a row-major array at index y * width + x, opaque black for set modules and
            // opaque white otherwise.
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++)
                    if (mBitMatrix.get(x, y))
                        pixels[y * width + x] = 0xff000000;
                    else
                        pixels[y * width + x] = 0xffffffff;
            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            // The logo is overlaid only when one is given, and overlayBitmap draws onto a new
            // bitmap.
            if (mbt != null) {
                return overlayBitmap(bitmap, mbt);
            }
            return bitmap;
        } catch (WriterException e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }
    }

    public static Bitmap loadPng(String path, String name) {
        Bitmap pngBitmap;
        try {
            // Reads path/name.png; decodeFile returns null for a missing or undecodable file, and
            // any exception also yields null.
            pngBitmap = BitmapFactory.decodeFile(path + "/" + name + ".png");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }
        if (pngBitmap == null) {
            return null;
        } else {
            return pngBitmap;
        }

    }

    public static void saveAsJpeg(Bitmap bitmap, File imgFile) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 图片保存质量，80代表原始图片80%质量
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        // Quality drops 80, 70, 60… until length/1024 is 80 or less, that is, below 82944 bytes.
        // If quality 0 is still too large, the loop stops and the quality 0 result is kept.
        int options = 80;
        // Each pass re-encodes the original bitmap rather than the previous JPEG, so losses do not
        // build up across passes.
        while (baos.toByteArray().length / 1024 > 80 && options > 0) { // 循环判断如果压缩后图片是否大于80kb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            options -= 10;// 每次都减少10
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩option%，把压缩后的数据存放到baos中
        }

        // Write errors are only printed and the caller gets no result; the stream is closed in
        // finally either way.
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imgFile);
            fos.write(baos.toByteArray());
            fos.flush();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Writes dirPath/name.png only when external storage is mounted read-write; otherwise it
     * returns without doing anything.
     */
    public static void savePng(Bitmap bitmap, String dirPath, String name) {
        FileOutputStream output = null;
        if (isExternalStorageMounted()) {
            // 检查该目录是否存在
            File dir = new File(dirPath);
            // mkdirs also creates any missing parent directories.
            if (!dir.exists())
                dir.mkdirs();
            // 创建文件
            File file = new File(dirPath, name + ".png");

            try {
                output = new FileOutputStream(file);
                // PNG is lossless, so the quality value 100 is ignored; a null bitmap skips
                // compress.
                if (bitmap != null
                        && bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)) {
                    output.flush();
                }
            } catch (FileNotFoundException e) {
                // An open or write failure deletes the file so no partial PNG remains.
                file.delete();
                ThrowableExtension.printStackTrace(e);
            } catch (IOException e) {
                file.delete();
                ThrowableExtension.printStackTrace(e);
            } finally {

                try {
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }

        }


    }

    /**
     * 判断外部存储是否安装, 状态为：可读可写（读写）
     *
     * @return
     */
    public static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED, which means read-write access, returns true; read-only or absent
        // storage returns false.
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }
}

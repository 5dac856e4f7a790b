/*
 * Image helpers that rotate, downscale, QR-decode and Base64-encode photo files. decodeQrCode
 * first reduces large bitmaps through scaleBitmap to roughly 160,000 pixels and then hands them to
 * ZXing. getExifRotationDegree gives an angle that rotateBitmap can apply. The two Base64 helpers
 * differ: encodeFileToBase64 sends the raw file bytes on one line, while loadScaledImageBase64
 * decodes a sampled bitmap, re-encodes it as JPEG and uses line-wrapped Base64. Caught failures
 * are printed and turned into null, the empty string or 0 instead of being thrown.
 */
package cn.com.elmelor.kdy.utils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import cn.com.elmelor.kdy.ui.view.zxing.decode.BitmapLuminanceSource;

import com.melnodex.lib.util.BitmapUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageUtils {
    /**
     * 旋转图片
     * @param bitmap
     * @param degrees
     * @return
     */
    public static Bitmap rotateBitmap(Bitmap bitmap,int degrees){
        // Stays null if creating the rotated bitmap throws, so callers need to check the result.
        Bitmap returnBimap = null;
        try{
            Matrix matrix=new Matrix();
            matrix.postRotate(degrees);
            // createBitmap sizes the output to the rotated bounds, so rotating about the origin
            // works; for example, 90 degrees on 400x300 gives 300x400. The filter flag smooths the
            // resampled pixels.
            returnBimap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
        }catch (Exception e){
            ThrowableExtension.printStackTrace(e);
        }
        return returnBimap;
    }

    /**
     * 识别二维码
     * @param bitmap
     * @return
     */
    public static Result decodeQrCode(Bitmap bitmap){
        // Photos of 320,000 pixels or more are reduced to about 160,000 pixels before binarizing.
        Bitmap bitmap1=scaleBitmap(bitmap);
        BitmapLuminanceSource source=new BitmapLuminanceSource(bitmap1);
        BinaryBitmap binaryBitmap=new BinaryBitmap(new HybridBinarizer(source));
        // With no hints passed, MultiFormatReader tries every format it supports, not only QR.
        Reader reader=new MultiFormatReader();
        try {
            //decode参数有两种类型，一种是BinaryBitmap对象，另一种为map对象里面其实是一些解码的参数
            Result result=reader.decode(binaryBitmap);
            return result;
        }catch(NotFoundException ex){
            Log.i("TAG", "onActivityResult: notFind");
            ThrowableExtension.printStackTrace(ex);
        }catch(ChecksumException cex){
            ThrowableExtension.printStackTrace(cex);
        }catch(FormatException ftex){
            ThrowableExtension.printStackTrace(ftex);
        }
        // Not found, checksum and format failures all end here as a null result.
        return null;
    }

    /**
     * 从指定路径下读取图片，并获取二进制数据
     * @param pathName
     * @return
     */
    public static byte[] readFileBytes(String pathName) {
        ByteArrayOutputStream bos = null;
        FileInputStream in = null;
        try {
            File file = new File(pathName);
            in = new FileInputStream(file);

            bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of file, and only the len bytes actually read are copied from
            // each 1 KB buffer.
            while((len = in.read(buffer)) != -1){
                bos.write(buffer, 0, len);
            }
            in.close();
            bos.close();
            return bos.toByteArray();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }
    }


    /**
     * 对于过大图片进行缩小
     * @param bitmap
     * @return
     */
    public static Bitmap scaleBitmap(Bitmap bitmap){
        int factor;
        // Integer ratio of the pixel count to 160,000. Example: 1600x1200 = 1,920,000, and
        // 1,920,000 / 160,000 gives 12, so each side is scaled by 1/sqrt(12) ≈ 0.289 to about
        // 462x346, close to 160,000 pixels.
        factor = (bitmap.getWidth()*bitmap.getHeight())/(400*400);
        // Images under 320,000 pixels (factor 0 or 1) are returned as the same object, unscaled.
        if(factor<=1){
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale((float)(1/Math.sqrt(factor)),(float)(1/Math.sqrt(factor)));
        Bitmap bitmap1 = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
        return bitmap1;
    }

    //将图片文件转换为Base64字符串
    public static String encodeFileToBase64(String imagePath){
        if(TextUtils.isEmpty(imagePath)){
            return "";
        }
        // Any exception while reading or encoding is caught and turned into the empty string.
        try {
            byte[] imageData = ImageUtils.readFileBytes(imagePath);
            // NO_WRAP yields a single line with no line breaks.
            String imageBase64 = Base64.encodeToString(imageData, Base64.NO_WRAP);
            return imageBase64;
        }catch (Exception ex){
            ThrowableExtension.printStackTrace(ex);
            return "";
        }
    }

    //缩小图片大小和文件大小
    public static String loadScaledImageBase64(String imagePath) {
        if(TextUtils.isEmpty(imagePath)){
            return "";
        }
        // If decoding gives no bitmap, encoding is skipped and the method returns null, unlike the
        // empty string returned for an empty path.
        Bitmap bitmap = BitmapUtils.decodeSampledBitmap(imagePath, 500.0F, 300.0F);
        String data = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // The output is always JPEG at quality 80, whatever the source format, and the
                // DEFAULT flag inserts line breaks into the Base64 text.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                baos.flush();
                baos.close();
                data = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }finally {
            try {
                if(baos != null){
                    baos.flush();
                    baos.close();
                }
                // The bitmap is recycled on every path because only the Base64 text leaves this
                // method.
                if(bitmap != null && !bitmap.isRecycled()){
                    bitmap.recycle();
                }
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return data;
    }

    public static int getExifRotationDegree(String filePath) {
        int degree = 0;
        // Null or empty paths, and files that ExifInterface cannot open, give 0.
        if (filePath == null || StrUtil.isEmpty(filePath)) {
            return degree;
        }
        ExifInterface exif;
        try {
            exif = new ExifInterface(filePath);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            return degree;
        }
        int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        // Only the three plain rotations map to an angle. Normal, missing, mirrored or transposed
        // orientations give 0.
        switch (ori) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
        }
        return degree;
    }



}

/*
 * Converts the whole bitmap once, in the constructor, into one grey byte per pixel, stored row
 * after row. getRow copies a slice of that array and getMatrix returns the array itself, so zxing
 * reads the same buffer the constructor filled.
 */
package cn.com.elmelor.kdy.ui.view.zxing.decode;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * 图片的亮度数据源: turns a Bitmap's pixels into the grey bytes zxing decodes, for reading a code
 * out of a chosen picture.
 */
public class BitmapLuminanceSource extends LuminanceSource {

    private final byte[] luminances;

    public BitmapLuminanceSource(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight());
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        luminances = new byte[width * height];
        // The weights sum to 1024, so shifting right by 10 divides by 1024. Pure white gives 255 *
        // 1024 >> 10 = 255, the largest grey value.
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            // The alpha bits (24 to 31) are dropped, so transparency does not change the grey
            // value.
            int r = (pixel >> 16) & 0xff;
            int g = (pixel >> 8) & 0xff;
            int b = pixel & 0xff;
            // 0.299R + 0.587G + 0.114B, in integers
            luminances[i] = (byte) ((r * 306 + g * 601 + b * 117) >> 10);
        }
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        int width = getWidth();
        // A missing or too short row is replaced. A longer one is reused, and only its first width
        // bytes are written.
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        // Row y starts at y * width because the rows are stored one after another.
        System.arraycopy(luminances, y * width, row, 0, width);
        return row;
    }

    @Override
    public byte[] getMatrix() {
        // This is the internal array, not a copy, so a caller that writes to it changes the
        // source.
        return luminances;
    }
}

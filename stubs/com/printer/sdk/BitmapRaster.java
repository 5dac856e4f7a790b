// Stand-in for the label printers' SDK (com.printer.sdk, a vendor jar that no registry serves):
// turns a bitmap into the 1-bit raster that CpclPrinter.drawGraphic prints.
package com.printer.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

public class BitmapRaster {

    /**
     * The context is taken for the SDK's constructor shape; packing does not need it.
     */
    public BitmapRaster(Context context) {
    }

    /**
     * Rows of (width + 7) / 8 bytes, leftmost pixel in the high bit. A pixel prints (bit 1) when
     * it is mostly opaque and darker than mid grey.
     */
    public byte[] pack(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int rowBytes = (width + 7) / 8;
        byte[] raster = new byte[rowBytes * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587
                        + Color.blue(pixel) * 114) / 1000;
                if (Color.alpha(pixel) >= 128 && luminance < 128) {
                    raster[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return raster;
    }
}

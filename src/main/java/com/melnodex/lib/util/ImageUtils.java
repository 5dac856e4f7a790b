package com.melnodex.lib.util;

import android.graphics.Bitmap;

public class ImageUtils {

    /**
     * A preview of the image file that fits inside width by height with its aspect ratio kept; a
     * smaller image comes back at its own size. Gives null when the file cannot be decoded.
     */
    public static Bitmap createThumbnail(String path, int width, int height) {
        Bitmap bitmap = BitmapUtils.decodeSampledBitmap(path, width, height);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        if (thumbnail != bitmap) {
            bitmap.recycle();
        }
        return thumbnail;
    }
}

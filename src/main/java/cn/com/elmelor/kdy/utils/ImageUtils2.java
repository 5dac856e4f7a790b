package cn.com.elmelor.kdy.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * Bitmaps for the label printer's graphic command: exact-size scaling and a black-and-white logo.
 */
public class ImageUtils2 {

    /**
     * Scales to exactly width x height (the printed box), ignoring the aspect ratio.
     */
    public static Bitmap scaleBitmap(Bitmap image, int width, int height) {
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * A thermal head prints only black dots: transparent parts are laid on white, then each pixel
     * becomes black when its luminance is below the middle, else white.
     */
    public static Bitmap prepareLogo(Bitmap logo) {
        int width = logo.getWidth();
        int height = logo.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(logo, 0, 0, null);

        int[] pixels = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
            pixels[i] = luminance < 128 ? Color.BLACK : Color.WHITE;
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}

// Stand-in for the CJT camera library (com.cjt2325.cameralibrary), not served by any registry:
// saves a captured bitmap.
package com.cjt2325.cameralibrary.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtil {

    /**
     * Writes b as a JPEG into dir, a folder under external storage, and returns the file's path, or
     * "" when it cannot be written.
     */
    public static String saveBitmap(String dir, Bitmap b) {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        folder.mkdirs();
        File jpeg = new File(folder, "picture_" + System.currentTimeMillis() + ".jpg");
        try {
            OutputStream out = new BufferedOutputStream(new FileOutputStream(jpeg));
            try {
                b.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
            return jpeg.getPath();
        } catch (IOException e) {
            return "";
        }
    }
}

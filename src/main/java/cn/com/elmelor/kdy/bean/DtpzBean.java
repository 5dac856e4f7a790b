/*
 * Selectable file entry for a list: a file code and name, a selection flag and an Android Bitmap
 * held by reference, so the image memory stays reachable as long as the bean is. No accessor
 * copies or recycles the bitmap.
 */
package cn.com.elmelor.kdy.bean;

import android.graphics.Bitmap;

public class DtpzBean {
    private String fileCode;
    private String fileName;
    /**
     * Starts false and changes only through setSelection.
     */
    private boolean isSelection;
    private Bitmap mBitmap;

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public String getFileCode() {
        return fileCode;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isSelection() {
        return isSelection;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public void setFileCode(String fileCode) {
        this.fileCode = fileCode;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSelection(boolean selection) {
        isSelection = selection;
    }
}

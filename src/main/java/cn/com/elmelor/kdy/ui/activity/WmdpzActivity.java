/*
 * Screen for photographing a parcel that has no waybill, with a front and a back image slot.
 * Tapping a slot opens the PhotoPopWindow picker tagged "1111" (front) or "2222" (back), and the
 * picked image comes back through photoCallback, which fills that slot. Camera and album results
 * reach the picker through onActivityResult. If the activity is recreated, onSaveInstanceState
 * stores the picker's temporary file state and both images, and onRestoreInstanceState puts them
 * back and replays the callback so the thumbnails reappear. Once any image has been picked, the
 * uploading flag is set, so back and the title-bar back button ask for confirmation instead of
 * closing.
 */
package cn.com.elmelor.kdy.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elmelor.kdy.base.BaseTitleActivity;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.view.picker.PhotoPopWindow;
import cn.com.elmelor.kdy.utils.DbRecordUtils;
import cn.com.elmelor.kdy.utils.StrUtil;

import com.melnodex.lib.util.DateUtils;
import com.melnodex.lib.util.ImageUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 无面单拍照
 */
public class WmdpzActivity extends BaseTitleActivity {

    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView titleText;
    @ViewInject(R.id.id_actionbar_theme1_feature)
    private TextView doneButton;

    @ViewInject(R.id.view_photo_txt_title1)
    private TextView frontLabel;
    @ViewInject(R.id.view_photo_txt_title2)
    private TextView backLabel;

    @ViewInject(R.id.view_photo_image1)
    private ImageView frontImage;
    @ViewInject(R.id.view_photo_image2)
    private ImageView backImage;

    private PhotoPopWindow photoHelper;

    /**
     * The tag "1111" fills the front slot and any other tag fills the back slot.
     * setUploading(true) runs for every image, including replays from restoreImages, so a restored
     * screen also asks before closing.
     */
    private PhotoPopWindow.ImageCallback photoCallback = new PhotoPopWindow.ImageCallback() {
        @Override
        public void onClick(String type, String path, Bitmap bitmap) {
            setUploading(true);
            if (type.equals("1111")) {
                picPath1 = path;
                // When the picker hands over only a file path, a thumbnail is built from the file
                // at 600 by 400 so that a full-size image is not loaded into the ImageView.
                if (bitmap == null) {
                    bitmap = ImageUtils.createThumbnail(picPath1, 600, 400);
                }
                frontImage.setImageBitmap(bitmap);
                frontImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                picPath2 = path;
                if (bitmap == null) {
                    bitmap = ImageUtils.createThumbnail(picPath2, 600, 400);
                }
                backImage.setImageBitmap(bitmap);
                backImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
    };

    /**
     * A slot is written only if it has a bitmap or a non-empty path, so an empty slot leaves its
     * keys out and restoreImages reads null for them. The keys bitmap1, imagePath1, bitmap2 and
     * imagePath2 must match the ones read in restoreImages.
     */
    private void saveImages(Bundle outState) {
        if (photo1 != null || !StrUtil.isEmpty(picPath1)) {
            outState.putParcelable("bitmap1", photo1);
            outState.putString("imagePath1", picPath1);
        }
        if (photo2 != null || !StrUtil.isEmpty(picPath2)) {
            outState.putParcelable("bitmap2", photo2);
            outState.putString("imagePath2", picPath2);
        }
    }

    /**
     * A slot is refilled only when its bitmap or its path is missing. The callback is replayed
     * only if something was actually saved for that slot. The callback rebuilds the thumbnail from
     * the path when the saved bitmap is null.
     */
    private void restoreImages(Bundle savedInstanceState) {
        if (photo1 == null || StrUtil.isEmpty(picPath1)) {
            picPath1 = savedInstanceState.getString("imagePath1");
            photo1 = (Bitmap) savedInstanceState.getParcelable("bitmap1");
            if (photo1 != null || !StrUtil.isEmpty(picPath1)) {
                photoCallback.onClick("1111", picPath1, photo1);
            }
        }
        if (photo2 == null || StrUtil.isEmpty(picPath2)) {
            picPath2 = savedInstanceState.getString("imagePath2");
            photo2 = (Bitmap) savedInstanceState.getParcelable("bitmap2");
            if (photo2 != null || !StrUtil.isEmpty(picPath2)) {
                photoCallback.onClick("2222", picPath2, photo2);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wmdpz;
    }

    @Override
    public void initData() {
        titleText.setText("无面单拍照");
        doneButton.setText("完成");

        frontLabel.setText("无面单正面照片");
        backLabel.setText("无面单反面照片");

        // The same picker serves both slots and is always anchored to the front image view. The
        // slot is chosen only by the tag passed to showImagePicker.
        photoHelper = new PhotoPopWindow(this, frontImage);
    }

    @Override
    @OnClick({R.id.id_actionbar_theme1_break, R.id.view_photo_image1, R.id.view_photo_image2,
            R.id.id_actionbar_theme1_feature })
    public void setViewOnClickListen(View v) {
        switch (v.getId()) {
        case R.id.id_actionbar_theme1_break:
            onBackPressed();
            break;
        case R.id.id_actionbar_theme1_feature:
            // The timestamp is two-digit year down to milliseconds, 15 digits in all.
            submitPhotos(DateUtils.formatNow("yyMMddHHmmssSSS"), "9", "10");
            break;
        case R.id.view_photo_image1:
            photoHelper.showImagePicker("1111", photoCallback);
            break;
        case R.id.view_photo_image2:
            photoHelper.showImagePicker("2222", photoCallback);
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped before any routing, so the picker sees only
        // successful results for request codes 400, 401 and 403.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
        case 400:
        case 401:
        case 403:
            photoHelper.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    @Override
    public void onBackPressed() {
        if (isUploading()) {
            DbRecordUtils.showCancelDialog(this);
        } else {
            finish();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (photoHelper != null) {
            // The picker's state is restored only if it lost any one of its three values. The
            // callback is registered again so that the pending picker result can still reach this
            // activity. photoHelper stays null until initData has run, and in that case nothing
            // here is restored.
            if (TextUtils.isEmpty(photoHelper.getTempFileName())
                    || TextUtils.isEmpty(photoHelper.getTempFilePath())
                    || TextUtils.isEmpty(photoHelper.getType())) {

                photoHelper.setTempFileName(savedInstanceState.getString("filePath"));
                photoHelper.setTempFilePath(savedInstanceState.getString("tempFile"));
                photoHelper.setType(savedInstanceState.getString("type"));
                photoHelper.setImageCallback(photoCallback);
                restoreImages(savedInstanceState);
                LogUtils.i("onRestoreInstanceState in " + photoHelper.getTempFileName() + " == "
                        + photoHelper.getTempFilePath());
            }
        }

        LogUtils.i("onRestoreInstanceState");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (photoHelper != null) {
            // The "filePath" key holds the temporary file name and "tempFile" holds the temporary
            // file path, and onRestoreInstanceState reads them with the same pairing.
            outState.putString("filePath", photoHelper.getTempFileName());
            outState.putString("tempFile", photoHelper.getTempFilePath());
            outState.putString("type", photoHelper.getType());
            saveImages(outState);
            LogUtils.i("onSaveInstanceState in " + photoHelper.getTempFileName() + " == "
                    + photoHelper.getTempFilePath());
        }

        LogUtils.i("onSaveInstanceState");
    }
}

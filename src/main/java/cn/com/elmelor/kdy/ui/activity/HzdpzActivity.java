/*
 * Captures front and back photos of a receipt slip for a bill code, and hands the code to
 * checkAndSave when the title-bar finish button is pressed. Each image view opens PhotoPopWindow's
 * picker with a slot tag. Results return through photoCallback, which stores the path and displays
 * the image. The code field is filled from the capture screen's result. Helper temp state and both
 * images go into the saved-instance bundle and are restored when the activity is recreated.
 */
package cn.com.elmelor.kdy.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elmelor.kdy.base.BaseTitleActivity;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.view.input.CustomEditText;
import cn.com.elmelor.kdy.ui.view.picker.PhotoPopWindow;
import cn.com.elmelor.kdy.utils.DbRecordUtils;
import cn.com.elmelor.kdy.utils.StrUtil;

import com.melnodex.lib.util.ImageUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 作用描述：回执单拍照
 */

public class HzdpzActivity extends BaseTitleActivity {


    /**
     * Picker helper. Its temp file name, path and type are saved and restored across recreation,
     * and activity results 400, 401 and 403 are forwarded to it.
     */
    private PhotoPopWindow photoHelper;

    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView titleText;

    @ViewInject(R.id.id_actionbar_theme1_feature)
    private TextView featureText;

    @ViewInject(R.id.view_photo_txt_title1)
    private TextView photoTitle1;

    @ViewInject(R.id.view_photo_txt_title2)
    private TextView photoTitle2;

    /**
     * 回执单正面
     */
    @ViewInject(R.id.view_photo_image1)
    private ImageView photoImage1;


    /**
     * 回执单反面
     */
    @ViewInject(R.id.view_photo_image2)
    private ImageView photoImage2;


    @ViewInject(R.id.view_edittext_erweima)
    private CustomEditText codeInput;       //运单编号


    @Override
    public int getLayoutId() {
        return R.layout.activity_hzdpz;
    }

    @Override
    public void initData() {
        titleText.setText("回执单拍照");
        featureText.setText("完成");

        photoTitle1.setText("回执单正面拍照");
        photoTitle2.setText("回执单反面拍照");

        photoHelper = new PhotoPopWindow(this, photoImage1);

        // Opens MipcaCaptureActivity with request 200; onActivityResult copies its "result" extra
        // into codeInput.
        codeInput.setOnClickImageView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(HzdpzActivity.this, MipcaCaptureActivity.class), 200);
            }
        });
    }


    @OnClick({R.id.id_actionbar_theme1_break, R.id.view_photo_image1, R.id.view_photo_image2, R.id.id_actionbar_theme1_feature})
    @Override
    public void setViewOnClickListen(View v) {
        switch (v.getId()) {
            case R.id.id_actionbar_theme1_break:
                onBackPressed();
                break;
            case R.id.view_photo_image1:
                // The tags "1111" and "2222" come back as the type in photoCallback and choose the
                // slot.
                photoHelper.showImagePicker("1111", photoCallback);
                break;
            case R.id.view_photo_image2:
                photoHelper.showImagePicker("2222", photoCallback);
                break;
            case R.id.id_actionbar_theme1_feature:
                checkAndSave(codeInput.getText(), "5", "6");
                break;

        }
    }


    /**
     * Any type other than "1111" goes to the back slot. A supplied bitmap is shown directly;
     * otherwise a 600×400 thumbnail is decoded from the path. CENTER_CROP fills the view.
     */
    private PhotoPopWindow.ImageCallback photoCallback = new PhotoPopWindow.ImageCallback() {
        @Override
        public void onClick(String type, String imgPath, Bitmap bit) {
            if (type.equals("1111")) {
                picPath1 = imgPath;
                photoImage1.setImageBitmap(bit == null ? ImageUtils.createThumbnail(picPath1, 600, 400) : bit);
                photoImage1.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                picPath2 = imgPath;
                photoImage2.setImageBitmap(bit == null ? ImageUtils.createThumbnail(picPath2, 600, 400) : bit);
                photoImage2.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored. Request 200 reads its extra from data
        // directly.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 401:
                case 400:
                case 403:
                    photoHelper.onActivityResult(requestCode, resultCode, data);
                    break;
                case 200:
                    String result = data.getStringExtra("result");
                    codeInput.setText(result);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves immediately only when nothing is uploading and no code is entered; for
        // example, a typed code with no photos still brings up the cancel dialog.
        boolean hasCode = !TextUtils.isEmpty(codeInput.getText());                  //运单编号是否已填
        if (!isUploading() && !hasCode) {
            finish();
            return;
        }
        DbRecordUtils.showCancelDialog(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        // Restores only when the helper has lost any of its three temp values. The keys mirror
        // onSaveInstanceState: "filePath" carries the temp file name and "tempFile" the temp path,
        // so both methods must change together.
        super.onRestoreInstanceState(savedInstanceState);

        if (photoHelper != null) {
            if (TextUtils.isEmpty(photoHelper.getTempFileName()) || TextUtils.isEmpty(photoHelper.getTempFilePath()) || TextUtils.isEmpty(photoHelper.getType())) {
                photoHelper.setTempFileName(savedInstanceState.getString("filePath"));
                photoHelper.setTempFilePath(savedInstanceState.getString("tempFile"));
                photoHelper.setType(savedInstanceState.getString("type"));
                // The callback is reattached so later picker results still reach photoCallback.
                photoHelper.setImageCallback(photoCallback);

                restoreImages(savedInstanceState);

                LogUtils.i("onRestoreInstanceState in " + photoHelper.getTempFileName() + " == " + photoHelper.getTempFilePath());
            }
        }
        LogUtils.i("onRestoreInstanceState");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoHelper != null) {
            // Same key pairing that onRestoreInstanceState reads back.
            outState.putString("filePath", photoHelper.getTempFileName());
            outState.putString("tempFile", photoHelper.getTempFilePath());
            outState.putString("type", photoHelper.getType());

            saveImages(outState);

            LogUtils.i("onSaveInstanceState in " + photoHelper.getTempFileName() + " == " + photoHelper.getTempFilePath());
        }
        LogUtils.i("onSaveInstanceState");
    }

    /**
     * 缓存图片
     */
    private void saveImages(Bundle outState) {

        // A slot is saved when it has a bitmap or a path; both values are written, and the bitmap
        // may be null.
        if (photo1 != null || !StrUtil.isEmpty(picPath1)) {
            outState.putParcelable("bitmap1", photo1);
            outState.putString("imagePath1", picPath1);
        }
        if (photo2 != null || !StrUtil.isEmpty(picPath2)) {
            outState.putParcelable("bitmap2", photo2);
            outState.putString("imagePath2", picPath2);
        }

    }

    private void restoreImages(Bundle savedInstanceState) {
        // Only a slot missing its bitmap or path is refilled. Replaying photoCallback redraws the
        // view, decoding a thumbnail from the path when no bitmap was saved.
        if (photo1 == null || StrUtil.isEmpty(picPath1)) {
            picPath1 = savedInstanceState.getString("imagePath1");
            photo1 = savedInstanceState.getParcelable("bitmap1");
            if (photo1 != null || !StrUtil.isEmpty(picPath1)) {
                photoCallback.onClick("1111", picPath1, photo1);
            }
        }
        if (photo2 == null || StrUtil.isEmpty(picPath2)) {
            picPath2 = savedInstanceState.getString("imagePath2");
            photo2 = savedInstanceState.getParcelable("bitmap2");
            if (photo2 != null || !StrUtil.isEmpty(picPath2)) {
                photoCallback.onClick("2222", picPath2, photo2);
            }
        }
    }
}

/*
 * Collects a waybill code and two photos for a breakage record. The code is typed in or returned
 * by the capture screen under request code 200. Photos come from PhotoPopWindow, whose picks
 * arrive in photoCallback tagged "1111" for the packaging photo or "2222" for the item photo, and
 * photo results under request codes 400, 401 and 403 are forwarded to it. The finish button passes
 * the code to saveImages. The helper's temp name, path and type, plus each photo's bitmap and
 * path, are saved to the Bundle and restored, and restoring replays the callback to redraw the
 * images.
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
 * 描述:  破碎凭证
 */
public class PspzActivity extends BaseTitleActivity {

    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView titleText;
    @ViewInject(R.id.id_actionbar_theme1_feature)
    private TextView finishText;

    @ViewInject(R.id.view_edittext_erweima)
    private CustomEditText erweimaEdit;                    // 输入二维码
    @ViewInject(R.id.view_photo_txt_title1)
    private TextView photoTitle1;                        // 包装照片标题
    @ViewInject(R.id.view_photo_image1)
    private ImageView image1;                            // 包装照片
    @ViewInject(R.id.view_photo_txt_title2)
    private TextView photoTitle2;                        // 物品照片标题
    @ViewInject(R.id.view_photo_image2)
    private ImageView image2;                            // 物品照片

    /**
     * Built in initData with image1; both photo slots are picked through this one helper.
     */
    private PhotoPopWindow photoHelper;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pspz;
    }


    @Override
    public void initData() {
        titleText.setText("破碎拍照");
        finishText.setText("完成");

        photoTitle1.setText("包装照片");
        photoTitle2.setText("物品照片");

        photoHelper = new PhotoPopWindow(this, image1);


        erweimaEdit.setOnClickImageView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入扫码界面
                Intent intent = new Intent(PspzActivity.this, MipcaCaptureActivity.class);
                // Request code 200 is matched in onActivityResult, which reads the "result" extra
                // into the field.
                startActivityForResult(intent, 200);
            }
        });
    }


    @Override
    @OnClick({R.id.id_actionbar_theme1_break, R.id.id_actionbar_theme1_feature, R.id.view_photo_image1, R.id.view_photo_image2})
    public void setViewOnClickListen(View v) {
        switch (v.getId()) {
            case R.id.id_actionbar_theme1_break:
                // Routes through onBackPressed so the title-bar back button gets the same
                // cancel-dialog check as the system back key.
                this.onBackPressed();
                break;
            case R.id.id_actionbar_theme1_feature: // 提交其他保存记录
                // Passes the current code text with the fixed arguments "7" and "8".
                saveImages(erweimaEdit.getText(), "7","8");
                break;
            case R.id.view_photo_image1: // 第一张图片
                // The type tag is handed back in photoCallback. "1111" fills image1, and any other
                // tag fills image2.
                photoHelper.showImagePicker("1111", photoCallback);
                break;
            case R.id.view_photo_image2: // 第二张图片
                photoHelper.showImagePicker("2222", photoCallback);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so cancelling the capture or the picker leaves
        // the field and the images unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 200: // 二维码
                    setModified(true);

                    String erweima = data.getStringExtra("result");
                    erweimaEdit.setText(erweima);
                    break;
                case 400:
                case 401:
                case 403:
                    // 照片结果交给照片选择器处理
                    photoHelper.onActivityResult(requestCode, resultCode, data);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 照片回调
     */
    private PhotoPopWindow.ImageCallback photoCallback = new PhotoPopWindow.ImageCallback() {
        @Override
        public void onClick(String type, String filePath, Bitmap bitmap) {
            LogUtils.i(type + " == InstanceState ==  " + filePath);
            setModified(true);
            // Only "1111" selects the first slot; every other type string lands in the second.
            if (type.equals("1111")) {
                picPath1 = filePath;
                photo1 = bitmap;
                // The bitmap is shown when one was supplied. Otherwise a thumbnail is built from
                // the file path with 600 and 400 as its size arguments.
                bitmap = photo1 == null ? ImageUtils.createThumbnail(picPath1, 600, 400) : photo1;
                image1.setImageBitmap(bitmap);
                image1.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                picPath2 = filePath;
                photo2 = bitmap;
                bitmap = photo2 == null ? ImageUtils.createThumbnail(picPath2, 600, 400) : photo2;
                image2.setImageBitmap(bitmap);
                image2.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The cancel dialog shows if a code has been entered or an upload is in progress. Only
        // when neither holds does the screen finish directly.
        Boolean isEmpty = TextUtils.isEmpty(erweimaEdit.getText());
        if (isUploading() || !isEmpty) {
            DbRecordUtils.showCancelDialog(this);
        } else {
            finish();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (photoHelper != null) {
            // The helper is restored only when it has lost any of its three values, so state still
            // held in memory is not overwritten.
            if (TextUtils.isEmpty(photoHelper.getTempFileName())
                    || TextUtils.isEmpty(photoHelper.getTempFilePath())
                    || TextUtils.isEmpty(photoHelper.getType())) {
                // Keys are crossed on purpose: "filePath" holds the temp file name and "tempFile"
                // holds the temp path. They must stay paired with onSaveInstanceState.
                photoHelper.setTempFileName(savedInstanceState.getString("filePath"));
                photoHelper.setTempFilePath(savedInstanceState.getString("tempFile"));
                photoHelper.setType(savedInstanceState.getString("type"));
                // The callback is re-attached so a pending picker result can still reach the image
                // views.
                photoHelper.setImageCallback(photoCallback);
                restoreImageState(savedInstanceState);
                LogUtils.i("onRestoreInstanceState in " + photoHelper.getTempFileName() + " == " + photoHelper.getTempFilePath());
            }
        }
        LogUtils.i("onRestoreInstanceState");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoHelper != null) {
            outState.putString("filePath", photoHelper.getTempFileName());
            outState.putString("tempFile", photoHelper.getTempFilePath());
            outState.putString("type", photoHelper.getType());
            saveImageState(outState);
            LogUtils.i("onSaveInstanceState in " + photoHelper.getTempFileName() + " == " + photoHelper.getTempFilePath());
        }
        LogUtils.i("onSaveInstanceState");
    }

    private void saveImageState(Bundle outState) {
        // A slot is written only when it has a bitmap or a path. A slot with neither leaves its
        // keys absent, and restore then reads nulls and skips it.
        if (photo1 != null || !StrUtil.isEmpty(picPath1)) {
            outState.putParcelable("bitmap1", photo1);
            outState.putString("imagePath1", picPath1);
        }

        if (photo2 != null || !StrUtil.isEmpty(picPath2)) {
            outState.putParcelable("bitmap2", photo2);
            outState.putString("imagePath2", picPath2);
        }
    }

    private void restoreImageState(Bundle savedInstanceState) {
        // Fills a slot from the Bundle only when it lacks a bitmap or a path. Replaying
        // photoCallback redraws the image, rebuilding a thumbnail from the path when no bitmap was
        // saved, and marks the screen modified again.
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

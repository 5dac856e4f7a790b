/*
 * Collects front and back ID card photos and a scanned or typed barcode, then passes the barcode
 * to checkAndSave when the title-bar feature button is tapped. Photos are chosen through
 * PhotoPopWindow: tapping an image opens the picker with the slot tag "1111" or "2222", and
 * results for request codes 400, 401 and 403 go back to the picker, which reports through
 * photoCallback. Choosing a photo or scanning a barcode sets the uploading flag, and once that
 * flag is set or the barcode has text, the back button shows a cancel dialog instead of closing.
 * The picker's temporary-file values and the chosen photos are written to the instance-state
 * Bundle and read back when the activity is recreated.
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

public class ZjpzActivity extends BaseTitleActivity {

    @ViewInject(R.id.view_photo_image1)
    private ImageView image1View;

    @ViewInject(R.id.view_photo_image2)
    private ImageView image2View;

    @ViewInject(R.id.view_photo_txt_title1)
    private TextView title1View;

    @ViewInject(R.id.view_photo_txt_title2)
    private TextView title2View;

    @ViewInject(R.id.view_edittext_erweima)
    private CustomEditText barcodeEdit;

    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView titleView;

    @ViewInject(R.id.id_actionbar_theme1_feature)
    private TextView featureView;

    private PhotoPopWindow photoHelper;

    // "1111" 为第一张照片，其余为第二张
    private PhotoPopWindow.ImageCallback photoCallback = new PhotoPopWindow.ImageCallback() {

        @Override
        public void onClick(String index, String path, Bitmap bitmap) {
            setUploading(true);

            // Any tag other than "1111" goes to the second slot, including the "2222" passed by
            // restoreImageState.
            if (index.equals("1111")) {
                picPath1 = path;
                image1View
                        .setImageBitmap(bitmap == null ? ImageUtils.createThumbnail(
                                picPath1, 600, 400) : bitmap);
                image1View.setScaleType(ImageView.ScaleType.CENTER_CROP);

            } else {
                picPath2 = path;
                image2View
                        .setImageBitmap(bitmap == null ? ImageUtils.createThumbnail(
                                picPath2, 600, 400) : bitmap);
                image2View.setScaleType(ImageView.ScaleType.CENTER_CROP);

            }
        }
    };

    @Override
    public void initData() {
        titleView.setText("证件拍照");
        featureView.setText("完成");
        title1View.setText("身份证正面拍照");
        title2View.setText("身份证反面拍照");

        // The single helper serves both slots; the slot is chosen by the tag passed to
        // showImagePicker, not by this anchor view.
        photoHelper = new PhotoPopWindow(this, image1View);

        barcodeEdit.setOnClickImageView(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ZjpzActivity.this, MipcaCaptureActivity.class);
                // Request code 200 does not overlap the picker codes 400, 401 and 403, so
                // onActivityResult can tell a barcode result from a photo result.
                startActivityForResult(intent, 200);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 拍照、相册等结果交给照片选择处理
                case 400:
                case 401:
                case 403:
                    photoHelper.onActivityResult(requestCode, resultCode, data);
                    break;
                case 200:
                    // A scanned barcode also sets the uploading flag, so leaving the screen
                    // afterwards asks for confirmation.
                    setUploading(true);
                    String barcodeStr = data.getStringExtra("result");
                    barcodeEdit.setText(barcodeStr);
                    break;

                default:
                    break;
            }
        }
    };

    @OnClick({
            R.id.id_actionbar_theme1_break, R.id.view_photo_image1,
            R.id.view_photo_image2, R.id.id_actionbar_theme1_feature
    })
    @Override
    public void setViewOnClickListen(View view) {
        switch (view.getId()) {
            case R.id.id_actionbar_theme1_break:
                onBackPressed();
                break;
            case R.id.id_actionbar_theme1_feature:
                checkAndSave(barcodeEdit.getText(), "3",
                        "4");
                break;
            case R.id.view_photo_image1:

                photoHelper.showImagePicker("1111", photoCallback);
                break;
            case R.id.view_photo_image2:

                photoHelper.showImagePicker("2222", photoCallback);
                break;

            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_zjpz;
    }

    @Override
    public void onBackPressed() {
        // The activity finishes straight away only when nothing is pending and the barcode is
        // empty. For example, a typed barcode with no photos still brings up the cancel dialog.
        if (!(isUploading() || !TextUtils
                .isEmpty(barcodeEdit.getText()))) {
            finish();
            return;
        }

        DbRecordUtils.showCancelDialog(ZjpzActivity.this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The picker's values are restored only when at least one of the three is empty, which is
        // the case after the activity is recreated; the saved images are restored in the same
        // branch.
        if (photoHelper != null
                && (TextUtils.isEmpty(photoHelper.getTempFileName())
                        || TextUtils.isEmpty(photoHelper.getTempFilePath()) || TextUtils
                            .isEmpty(photoHelper.getType()))) {
            // Keys are crossed: "filePath" holds the temp file name and "tempFile" holds the path.
            // This matches onSaveInstanceState, so the two methods must be changed together.
            photoHelper.setTempFileName(savedInstanceState.getString("filePath"));
            photoHelper.setTempFilePath(savedInstanceState.getString("tempFile"));
            photoHelper.setType(savedInstanceState.getString("type"));
            photoHelper.setImageCallback(photoCallback);
            restoreImageState(savedInstanceState);
            LogUtils.i("onRestoreInstanceState in " + photoHelper.getTempFileName()
                    + " == " + photoHelper.getTempFilePath());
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
            LogUtils
                    .i("onSaveInstanceState in " + photoHelper.getTempFileName() + " == "
                            + photoHelper.getTempFilePath());
        }
        LogUtils.i("onSaveInstanceState");
    }

    private void saveImageState(Bundle outState) {
        // A slot is saved only if it has a bitmap or a path, so restoreImageState finds nothing
        // for an empty slot and does not redraw it.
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
        // Restoring replays the photo callback for each saved slot, which redraws the slot and
        // sets the pending flag again.
        if (photo1 == null || StrUtil.isEmpty(picPath1)) {
            // A slot is read from the Bundle only when it does not already have both a bitmap and
            // a path.
            picPath1 = savedInstanceState.getString("imagePath1");
            photo1 = savedInstanceState.getParcelable("bitmap1");
            if (photo1 != null || !StrUtil.isEmpty(picPath1)) {
                photoCallback
                        .onClick("1111", picPath1, photo1);
            }
        }

        // The second slot is handled the same way as the first, and is replayed with the tag
        // "2222".
        if (photo2 == null || StrUtil.isEmpty(picPath2)) {
            picPath2 = savedInstanceState.getString("imagePath2");
            photo2 = savedInstanceState.getParcelable("bitmap2");
            if (photo2 != null || !StrUtil.isEmpty(picPath2)) {
                photoCallback
                        .onClick("2222", picPath2, photo2);
            }
        }
    }
}

/*
 * A pickup-photo screen. The operator enters or scans a waybill number and attaches a package
 * photo and an item photo through PhotoPopWindow, then the feature button calls checkAndSave. The
 * slots are told apart by the type codes "1111" and "2222", which are passed to showImagePicker
 * and come back in photoListener. The photo paths and bitmaps (picPath1/2, photo1/2) and the
 * picker's temp name, path and type are written to the Bundle in onSaveInstanceState and read back
 * on recreation, so selections survive the activity being rebuilt. Back leaves directly only when
 * nothing has been entered; otherwise a cancel dialog is shown.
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
import cn.com.elmelor.kdy.ui.view.input.CustomEditText;
import cn.com.elmelor.kdy.ui.view.picker.PhotoPopWindow;
import cn.com.elmelor.kdy.utils.DbRecordUtils;

import com.melnodex.lib.util.ImageUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 *揽件拍照
 */
public class LjpzActivity extends BaseTitleActivity {

    @ViewInject(R.id.id_actionbar_theme1_title) private TextView mTitle;//拍照标题
    @ViewInject(R.id.id_actionbar_theme1_feature) private TextView mConfirm;//确认
    @ViewInject(R.id.view_photo_txt_title1) private TextView mPhotoTitle1;//拍照标题1--包装照片
    @ViewInject(R.id.view_photo_txt_title2) private TextView mPhotoTitle2;//拍照标题2--物品照片
    @ViewInject(R.id.view_edittext_erweima) private CustomEditText waybillInput;//运单输入框
    @ViewInject(R.id.view_photo_image1) private ImageView mPhotoImg1;//包装照片
    @ViewInject(R.id.view_photo_image2) private ImageView mPhotoImg2; //物品照片
    /**
     * Created in initData with the first image view; it shows the picker and reports chosen images
     * to photoListener.
     */
    private PhotoPopWindow photoPicker; //使用照相功能的工具

    @Override
    public int getLayoutId() {
        return R.layout.activity_ljpz;
    }

    @Override
    public void initData() {
        mTitle.setText("揽件拍照");
        mConfirm.setText("完成");
        mPhotoTitle1.setText("包装照片");
        mPhotoTitle2.setText("物品照片");

        photoPicker = new PhotoPopWindow(this, mPhotoImg1);


        // 扫描单号页面跳转
        waybillInput.setOnClickImageView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LjpzActivity.this, MipcaCaptureActivity.class);
                startActivityForResult(intent, 200);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled scan or photo, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 200:// 扫描结果
                    // Marks the screen as having input, so onBackPressed shows the cancel dialog
                    // instead of closing.
                    setUploading(true);
                    String billNumber = data.getStringExtra("result");
                    waybillInput.setText(billNumber);
                    break;
                case 400:
                case 401:
                    // Photo results go to the picker with their original request and result codes;
                    // it delivers the image through the callback set on it.
                    photoPicker.onActivityResult(requestCode, resultCode, data);
                    break;
                case 403:
                    photoPicker.onActivityResult(requestCode, resultCode, data);
                    break;
            }

        }
    }



    @Override
    @OnClick({R.id.id_actionbar_theme1_break,R.id.id_actionbar_theme1_feature,R.id.view_photo_image1,R.id.view_photo_image2})
    public void setViewOnClickListen(View v) {
        switch (v.getId()) {

            case R.id.id_actionbar_theme1_break:
                // 返回
                onBackPressed();
                break;

            case R.id.view_photo_image1:
                // The type code chooses the slot in photoListener; any code other than "1111"
                // fills the second slot.
                photoPicker.showImagePicker("1111",photoListener);
                LogUtils.i("photoClickListener1");
                break;

            case R.id.view_photo_image2:
                photoPicker.showImagePicker("2222",photoListener);
                LogUtils.i("photoClickListener2");
                break;

            case R.id.id_actionbar_theme1_feature: //确认
                String waybillCode = waybillInput.getText();
                checkAndSave(waybillCode,"1","2");
                break;
        }
    }

    /**
     * 返回键监听
     */
    @Override
    public void onBackPressed() {
        boolean isNull = TextUtils.isEmpty(waybillInput.getText()); //单号是否为空
        boolean isUpLoading = isUploading(); //是否正在上传
        // The screen closes silently only when the waybill field is empty and the uploading flag
        // is unset. After a scan or any photo the flag is set, so the dialog appears even if the
        // field was cleared.
        if (!isUpLoading && isNull) {
            this.finish();
            return;
        }
        DbRecordUtils.showCancelDialog(this);
    }

    /**
     * 照片选取回调
     */
    private PhotoPopWindow.ImageCallback photoListener = new PhotoPopWindow.ImageCallback(){

        @Override
        public void onClick(String typeCode, String path,Bitmap bitmap) {
            // Each delivered photo sets the uploading flag, including photos replayed during state
            // restore, so a restored screen also asks before leaving.
            setUploading(true);
            if(typeCode.equals("1111")){
                picPath1 = path;
                // Without a bitmap, a 600 x 400 thumbnail is built from the file path.
                mPhotoImg1.setImageBitmap(bitmap == null ? ImageUtils.createThumbnail(picPath1, 600, 400): bitmap);
                mPhotoImg1.setScaleType(ImageView.ScaleType.CENTER_CROP);

                LogUtils.i("加载拍照InstanceState PhotoClickListener1 = "+path);
                LogUtils.i("取框和图onRestoreInstanceState in1111-- " + photoPicker.getTempFileName() + " ----- " + photoPicker.getTempFilePath());
            }else{
                picPath2 = path;
                mPhotoImg2.setImageBitmap(bitmap == null ?ImageUtils.createThumbnail(picPath2, 600, 400): bitmap);
                mPhotoImg2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LogUtils.i("加载拍照InstanceState PhotoClickListener2 = "+path);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.i("onCreate InstanceState");

        if(savedInstanceState != null){
            LogUtils.i("onCreate InstanceState is not null");
            // The saved state is applied right after super.onCreate. The framework also calls
            // onRestoreInstanceState later with the same bundle, so restoring must tolerate
            // running twice.
            onRestoreInstanceState(savedInstanceState);
        }
    }

    /**
     * 当 activity正在重建时才会调用此方法
     * 此方法通过调用onCreate或者onRestoreInstanceState（更可靠）来重新建立activity之前状态
     * @param savedInstanceState
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LogUtils.i("取框和图onRestoreInstanceState in1-- " + photoPicker.getTempFileName() + " ----- " + photoPicker.getTempFilePath());

        if (photoPicker != null) {
            // 恢复取框和图保存的数据
            photoPicker.setTempFileName(savedInstanceState
                    .getString("filePath"));
            photoPicker.setTempFilePath(savedInstanceState
                    .getString("tempFile"));
            photoPicker
                    .setType(savedInstanceState.getString("type"));
            // Reattaches the callback so the picker can deliver an image to this instance after
            // recreation.
            photoPicker.setImageCallback(photoListener);
            LogUtils.i("photoClickListener3");

            restoreImageState(savedInstanceState);

            LogUtils.i("取框和图onRestoreInstanceState in2-- " + photoPicker.getTempFileName() + " ----- " + photoPicker.getTempFilePath());
        }
    }

    /**
     * Each slot that holds a saved photo is replayed through the callback. A saved bitmap is
     * preferred; otherwise a thumbnail is built from the saved path.
     */
    private void restoreImageState(Bundle savedInstanceState) {
        picPath1 = savedInstanceState.getString("imagePath1");
        photo1 = savedInstanceState.getParcelable("bitmap1");
        if(photo1 != null){
            photoListener.onClick("1111", picPath1,photo1);
        } else if (picPath1 != null){
            photoListener.onClick("1111", picPath1,null);
        }
        LogUtils.i("photoClickListener4");


        // The second slot follows the same rule as the first: a saved bitmap first, then the path,
        // else the slot stays empty.
        picPath2 = savedInstanceState.getString("imagePath2");
        photo2 = savedInstanceState.getParcelable("bitmap2");
        if(photo2 != null){
            photoListener.onClick("2222", picPath2,photo2);
        } else if (picPath2 != null){
            photoListener.onClick("2222", picPath2,null);
        }
        LogUtils.i("photoClickListener5");
        LogUtils.i("取图片信息InstanceState getImgPathBitmap --imagePath1 =  " + picPath1);
        LogUtils.i("取图片信息InstanceState getImgPathBitmap --imagePath2 =  " + picPath2);
    }

    /**
     * 保存状态到Bundle
     * @param outState
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtils.i("onSaveInstanceState out-- " + photoPicker.getTempFileName() + " ----- " + photoPicker.getTempFilePath());

        if (photoPicker != null) {
            // 保存取框和图需要保存的数据
            LogUtils.i("存框和图onSaveInstanceState in1-- " + photoPicker.getTempFileName() + " ----- " + photoPicker.getTempFilePath());

            // Stores the picker's pending temp file and type so the restore path can hand them
            // back under the same keys.
            outState.putString("filePath",
                    photoPicker.getTempFileName());
            outState.putString("tempFile",
                    photoPicker.getTempFilePath());
            outState.putString("type", photoPicker.getType());
            saveImageState(outState);

            LogUtils.i("存框和图onSaveInstanceState in2-- " + photoPicker.getTempFileName() + " ----- " + photoPicker.getTempFilePath());
        }

    }

    /**
     * 保存图片到Bundle
     * @param outState
     */
    private void saveImageState(Bundle outState) {
        LogUtils.i("存储图片InstanceState saveImgPathBitmap");
        // Null bitmaps or paths are stored as null and read back as null, which makes
        // restoreImageState skip or fall back for that slot.
        outState.putParcelable("bitmap1", photo1);
        outState.putString("imagePath1",picPath1);
        outState.putParcelable("bitmap2", photo2);
        outState.putString("imagePath2",picPath2);
        LogUtils.i("存储图片InstanceState saveImgPathBitmap imagePath1= " + picPath1);
        LogUtils.i("存储图片InstanceState saveImgPathBitmap imagePath2= " + picPath2);
    }
}

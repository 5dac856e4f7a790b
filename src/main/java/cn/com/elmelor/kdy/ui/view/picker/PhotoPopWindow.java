/*
 * Shows a bottom popup with options to take a photo, pick one from the gallery, record a video or
 * cancel, and turns the chosen result into a resized JPEG plus a thumbnail for a caller-supplied
 * callback. Each option launches an activity for result, so the hosting Activity must forward its
 * onActivityResult and onRequestPermissionsResult calls to this window. Results are processed on a
 * new background thread, saved under alongbang/image on external storage with a random name, and
 * posted through resultHandler to the callback. The camera output path and the picker type are
 * kept in static fields and in PrefsHelper, so a later instance can still finish a capture.
 */
package cn.com.elmelor.kdy.ui.view.picker;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.activity.CameraActivity;
import cn.com.elmelor.kdy.utils.AppUtil;
import cn.com.elmelor.kdy.utils.BitmapUtils2;
import cn.com.elmelor.kdy.utils.ImageUtils;
import cn.com.elmelor.kdy.utils.StrUtil;
import cn.com.elmelor.kdy.utils.ToastUtil;

import com.melnodex.lib.util.BitmapUtils;
import com.melnodex.lib.util.FileUtils;
import com.melnodex.lib.util.PrefsHelper;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Call showImagePicker or showVideoPicker to display the window and register the callback that
 * receives the processed result.
 */
public class PhotoPopWindow extends PopupWindow {


    /**
     * Cast to Activity whenever an activity is started or permissions are requested, so it must be
     * an Activity for any option other than cancel to work.
     */
    private Context context;
    private View anchorView;
    private TextView takeButton;
    private TextView photoButton;
    private TextView videoButton;
    private TextView exitButton;

    /**
     * Static, so the most recent camera target is shared by every instance of the window, not just
     * the one that launched the camera.
     */
    private static String tempFileName;
    private static String tempFilePath;

    /**
     * Either or both callbacks may be set; handleMessage invokes every non-null one with the same
     * result map.
     */
    private ImageCallback imageCallback;
    private VideoCallback videoCallback;
    /**
     * Passed back unchanged with every result so the caller can tell which picker request it
     * belongs to.
     */
    private String type;

    /**
     * Called on the thread that owns resultHandler, after the picked or captured image has been
     * saved and thumbnailed.
     */
    public static interface ImageCallback {
        /**
         * @param type      类型
         * @param imagePath 图片路径
         * @param image     图片
         */
        public void onClick(String type, String imagePath, Bitmap image);
    }

    /**
     * Receives the saved frame image and its thumbnail together with the video path from the
     * recording activity; for plain photo results videoPath is an empty string.
     */
    public static interface VideoCallback {
        /**
         * @param type      类型
         * @param imagePath 录像图片路径
         * @param image     录像图片
         * @param videoPath 录像路径
         */
        public void onClick(String type, String imagePath, Bitmap image, String videoPath);
    }

    /**
     * Shows every option in the layout; use the three-argument constructor to hide the video row.
     */
    public PhotoPopWindow(Context context, View anchorView) {

        this.context = context;
        this.anchorView = anchorView;
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_phone_dialog, null);
        contentView.setBackgroundColor(Color.WHITE);
        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // Semi-transparent black background; PopupWindow needs a background drawable for outside
        // touches to dismiss it.
        ColorDrawable dw = new ColorDrawable(0x88000000);
        setBackgroundDrawable(dw);
        setAnimationStyle(R.style.dialogWindowAnim3);

        takeButton = (TextView) contentView.findViewById(R.id.pop_phone_dialog_take);
        photoButton = (TextView) contentView.findViewById(R.id.pop_phone_dialog_photo);
        videoButton = (TextView) contentView.findViewById(R.id.pop_phone_dialog_video);
        exitButton = (TextView) contentView.findViewById(R.id.pop_phone_dialog_exit);

        takeButton.setOnClickListener(itemClickListener);
        photoButton.setOnClickListener(itemClickListener);
        videoButton.setOnClickListener(itemClickListener);
        exitButton.setOnClickListener(itemClickListener);
    }

    /**
     * Same setup as the two-argument constructor, but showVideo decides whether the video row
     * (id_ll_video) is visible or removed from the layout.
     */
    public PhotoPopWindow(Context context, View anchorView, boolean showVideo) {

        this.context = context;
        this.anchorView = anchorView;
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_phone_dialog, null);
        contentView.setBackgroundColor(Color.WHITE);
        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x88000000);
        setBackgroundDrawable(dw);
        setAnimationStyle(R.style.dialogWindowAnim3);

        takeButton = (TextView) contentView.findViewById(R.id.pop_phone_dialog_take);
        photoButton = (TextView) contentView.findViewById(R.id.pop_phone_dialog_photo);
        videoButton = (TextView) contentView.findViewById(R.id.pop_phone_dialog_video);
        LinearLayout videoLayout = (LinearLayout) contentView.findViewById(R.id.id_ll_video);
        exitButton = (TextView) contentView.findViewById(R.id.pop_phone_dialog_exit);
        if(showVideo){
            videoLayout.setVisibility(View.VISIBLE);
        }else{
            videoLayout.setVisibility(View.GONE);
        }
        takeButton.setOnClickListener(itemClickListener);
        photoButton.setOnClickListener(itemClickListener);
        videoButton.setOnClickListener(itemClickListener);
        exitButton.setOnClickListener(itemClickListener);
    }
    /**
     * Shared by all four options; every click ends in dismiss(), including cancel and unknown ids.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (context == null) {
                return;
            }
            Intent intent = null;
            switch (v.getId()) {
                case R.id.pop_phone_dialog_take: // 拍照
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // A fresh UUID names the camera output file so successive captures never
                    // overwrite each other.
                    tempFileName = java.util.UUID.randomUUID().toString();
                    File outputFileUri = new File(FileUtils.getImageCacheDir(context) + tempFileName + ".jpg");
                    tempFilePath = outputFileUri.getPath();
                    // Persisted as well as kept in the static field, so the 401 branch of
                    // onActivityResult can recover it when tempFilePath is empty.
                    PrefsHelper.put(context, "tempFilePath", tempFilePath);
                    LogUtils.i("PopWinPhoto itemsOnClick InstanceState tempFilePath is " + tempFilePath);
                    // The camera app writes the full-size image to this file; the 401 branch then
                    // reads it back from tempFilePath.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputFileUri));
                    ((Activity) context).startActivityForResult(intent, 401);
                    break;

                case R.id.pop_phone_dialog_photo: // 相册选择
                    intent = new Intent(Intent.ACTION_PICK);
                    // Request code 400 is handled in onActivityResult by reading the returned
                    // content Uri.
                    intent.setType("image/*");
                    ((Activity) context).startActivityForResult(intent, 400);

                    break;
                case R.id.pop_phone_dialog_video: // 录像
                    // Goes through the permission check before starting CameraActivity.
                    openCamera();
                    break;
                case R.id.pop_phone_dialog_exit: // 退出
                    break;
                default:
                    break;
            }
            PhotoPopWindow.this.dismiss();
        }
    };

    /**
     * Delivers results from the background worker to the thread whose Looper this Handler was
     * created on, so callbacks run there rather than on the worker thread.
     */
    Handler resultHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // msg.obj is always the map built in sendResult, keyed by type, imagepath, smallBitmap
            // and videoPath.
            if (imageCallback != null) {
                //noinspection unchecked
                Map<String, Object> info = (Map<String, Object>) msg.obj;
                LogUtils.i("PopWinPhoto onActivityResultInstanceState handleMessage");
                imageCallback.onClick((String) info.get("type"), (String) info.get("imagepath"),
                        (Bitmap) info.get("smallBitmap"));
            }
            if (videoCallback != null) {
                //noinspection unchecked
                Map<String, Object> info = (Map<String, Object>) msg.obj;
                LogUtils.i("PopWinPhoto onActivityResultInstanceState handleMessage");
                videoCallback.onClick((String) info.get("type"), (String) info.get("imagepath"),
                        (Bitmap) info.get("smallBitmap"), (String) info.get("videoPath"));
            }
            // Returning false means the Callback did not consume the message, so the Handler's own
            // handleMessage also runs, which here does nothing.
            return false;
        }
    });

    /**
     * Image-only results use an empty string as the video path.
     */
    private void sendResult(String type, String imagepath, Bitmap smallBitmap) {
        sendResult(type, imagepath, smallBitmap, "");
    }

    /**
     * Packs the result into a map and posts it; safe to call from the worker thread because only
     * the Handler touches the callbacks.
     */
    private void sendResult(String type, String imagepath, Bitmap smallBitmap, String videoPath) {
        Message msg = new Message();
        Map<String, Object> info = new HashMap<String, Object>();
        // A null type falls back to the value that showImagePicker or showVideoPicker stored in
        // PrefsHelper.
        if (type == null) {
            info.put("type", PrefsHelper.getString(context, "type"));
        } else {
            info.put("type", type);
        }
        info.put("imagepath", imagepath);
        info.put("smallBitmap", smallBitmap);
        info.put("videoPath", videoPath);
        msg.obj = info;
        resultHandler.sendMessage(msg);
    }

    private void openCamera() {
        // Runtime permissions exist from API 23; below that CameraActivity is started directly.
        if (Build.VERSION.SDK_INT >= 23) {
            int permission1 = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permission2 = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
            int permission3 = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
            // If any of the three is missing, all three are requested together with code 100, and
            // onRequestPermissionsResult starts CameraActivity once every one is granted.
            if (permission1 != PackageManager.PERMISSION_GRANTED || permission2 != PackageManager.PERMISSION_GRANTED || permission3 != PackageManager.PERMISSION_GRANTED) {
                // 没有权限。
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, 100);
            } else {
                ((Activity) context).startActivityForResult(new Intent(context, CameraActivity.class), 100);
            }
        } else {
            ((Activity) context).startActivityForResult(new Intent(context, CameraActivity.class), 100);
        }

    }

    /**
     * Toasts must be shown on the UI thread, so this posts through runOnUiThread and can be called
     * from the background worker; any exception is swallowed.
     */
    private void showToast(final String message) {
        try {
            if (context != null && context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception ex) {

        }

    }

    /**
     * Reads the small bitmap that a capture intent returns under the "data" extra; returns null
     * when there is no intent or no extras.
     */
    public Bitmap extractBitmap(Intent data) {
        if (data == null) {
            return null;
        }

        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            return photo;
        } else {
            return null;
        }
    }

    /**
     * Returns the shared static name of the latest camera file, without the directory or .jpg
     * suffix.
     */
    public String getTempFileName() {
        return tempFileName;
    }

    /**
     * 拍照堆栈处理
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        try {
            // Decoding, scaling and file writes run on a new thread; the enclosing try only
            // catches errors thrown while starting it.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Output directory on external storage, created on first use.
                    String dElmeLorImagePath = Environment.getExternalStorageDirectory()
                            .getAbsolutePath() + "/alongbang/image/";
                    if (!new File(dElmeLorImagePath).exists()) {// 若此目录不存在，则创建之
                        new File(dElmeLorImagePath).mkdirs();
                        LogUtils.i("文件夹不存在");
                    } else {
                        LogUtils.i("已存在该文件夹");
                    }
                    // Each call gets its own random output file, whatever the request code.
                    String imagepath = dElmeLorImagePath
                            + UUID.randomUUID().toString() + ".jpg";
                    try {

                        // Branches are tried in order: request codes 400, 401 and 403 first, then
                        // result codes 102 and 103 for every other request code, including
                        // CameraActivity's 100.
                        if (requestCode == 400) {
                            if (data == null) {
                                ToastUtil.showTopToast(
                                        context,
                                        "图片读取失败，请检查权限或存储空间");
                                return;
                            }
                            ContentResolver resolver = context.getContentResolver();
                            Uri originalUri = data.getData();        //获得图片的uri
                            Bitmap bm;
                            try {
                                // Loads the full-size gallery image, scales it toward 600x600,
                                // saves it as JPEG, and then builds a 600x400 thumbnail by reading
                                // that saved file back.
                                bm = MediaStore.Images.Media.getBitmap(resolver, originalUri);        //显得到bitmap图片
                                if (bm != null) {
                                    // 压缩后写出到文件
                                    BitmapUtils2.saveAsJpeg(
                                            BitmapUtils2.scaleBitmap(bm, 600, 600),
                                            new File(imagepath));
                                    //读出文件转bitmap
                                    Bitmap smallBitmap = com.melnodex.lib.util.ImageUtils.createThumbnail(
                                            imagepath, 600, 400);
                                    sendResult(type, imagepath, smallBitmap);
                                } else {
                                    showToast("图片读取失败，请检查权限");
                                }
                            } catch (Exception e) {
                                LogUtils.e("s" + e.toString());
                                showToast("图片读取失败，请检查权限");
                            }
                        } else if (requestCode == 401) {
                            // A cancelled camera capture produces no result and no message.
                            if (resultCode != Activity.RESULT_OK) {
                                return;
                            }
                            LogUtils.i("PopWinPhoto onActivityResultInstanceState PHOTO_WITH_CAMERA");
                            // Falls back to the path saved in PrefsHelper when the static field is
                            // null or empty.
                            if (tempFilePath == null || StrUtil.isEmpty(tempFilePath)) {
                                LogUtils.i("PopWinPhoto onActivityResultInstanceState tempFilePath is null ");
                                tempFilePath = PrefsHelper.getString(context, "tempFilePath");
                            }
                            // The EXIF orientation is read from the original file before decoding,
                            // because the decoded bitmap does not carry it.
                            int degree = ImageUtils.getExifRotationDegree(tempFilePath);
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            // First pass reads only the dimensions, so the sample size can be
                            // chosen without loading the pixels.
                            opts.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(tempFilePath, opts);
                            int sample = 1;
                            // Doubles the sample size while both halved sides stay at least 600;
                            // for a 4000x3000 photo, sample goes 1, 2, 4 and stops because 4000/8
                            // = 500 is under 600, decoding about 1000x750.
                            while (opts.outWidth / (sample * 2) >= 600 && opts.outHeight / (sample * 2) >= 600) {
                                sample *= 2;
                            }
                            opts.inJustDecodeBounds = false;
                            opts.inSampleSize = sample;
                            Bitmap rotatedBitmap = BitmapFactory.decodeFile(tempFilePath, opts);
                            rotatedBitmap = ImageUtils.rotateBitmap(rotatedBitmap, degree);
                            // Checked after rotation, so a failed decode or a failed rotation both
                            // show the error toast.
                            if(rotatedBitmap  == null){
                                showToast("图片读取失败，请检查权限");
                                return;
                            }
                            BitmapUtils2.saveAsJpeg(BitmapUtils2.scaleBitmap(rotatedBitmap, 600, 600), new File(imagepath));

                            Bitmap  smallBitmap = com.melnodex.lib.util.ImageUtils.createThumbnail(
                                    imagepath, 600, 400);
                            sendResult(type, imagepath, smallBitmap);
                        } else if(requestCode == 403) {
                            // Saves whatever bitmap the intent carried in its "data" extra and
                            // returns that same bitmap as the thumbnail.
                            Bitmap photo = extractBitmap(data);
                            BitmapUtils.saveBitmap(photo, imagepath);
                            sendResult(type, imagepath, photo);
                        } else if (resultCode == 102) {//录像返回
                            String framePath = data.getStringExtra("path");
                            String videoPath = data.getStringExtra("videoPath");
                            int degree = ImageUtils.getExifRotationDegree(framePath);
                            // 压缩图片尺寸
                            Bitmap bitmap = com.melnodex.lib.util.ImageUtils.createThumbnail(framePath, 600, 400);
                            bitmap = ImageUtils.rotateBitmap(bitmap, degree);
                            if(bitmap  == null){
                                showToast("图片读取失败，请检查权限");
                                return;
                            }
                            BitmapUtils2.saveAsJpeg(BitmapUtils2.scaleBitmap(bitmap, 600, 600), new File(imagepath));
                            // The frame file is deleted once its scaled copy is written to
                            // imagepath, leaving only the smaller image.
                            FileUtils.deleteRecursively(framePath);//清除掉原图，只保留缩略图
                            Bitmap minBmp = com.melnodex.lib.util.ImageUtils.createThumbnail(
                                    imagepath, 600, 400);
                            sendResult(type, imagepath, minBmp, videoPath);
                        } else if (resultCode == 103) {
                            showToast("请检查相机权限~");
                        }
                    } catch (Exception ex) {
                        LogUtils.e("s" + ex.toString());
                        showToast("图片读取失败，请检查权限");
                    }
                }
            }).start();

        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtils.i("PopWinPhoto onActivityResultInstanceState == " + ex.toString());
        }
    }


    /**
     * Must be forwarded from the hosting Activity; only code 100, used by openCamera, is handled.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode,
                                            String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 100: {
                // The three results are read in the order requested in openCamera: storage, audio,
                // camera.
                if (grantResults.length >= 1) {
                    int permissionCheck1 = grantResults[0]
                            == PackageManager.PERMISSION_GRANTED ? 1 : 0;
                    int permissionCheck2 = grantResults[1]
                            == PackageManager.PERMISSION_GRANTED ? 1 : 0;
                    int permissionCheck3 = grantResults[2]
                            == PackageManager.PERMISSION_GRANTED ? 1 : 0;
                    // All three must be granted, so the sum of the three flags has to equal 3.
                    if ((permissionCheck1 + permissionCheck2 + permissionCheck3) == 3) {
                        ((Activity) context).startActivityForResult(new Intent(context, CameraActivity.class), 100);
                    } else {
                        Toast.makeText(context, "请到设置-权限管理中开启", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            break;

        }
    }

    /**
     * 图片选择
     *
     * @param type          类型
     * @param imageCallback
     */
    public void showImagePicker(String type, ImageCallback imageCallback) {
        // Without a context or an anchor view the window cannot be shown, so the call returns and
        // the callback is not registered.
        if (context == null) {
            return;
        }
        if (anchorView == null) {
            return;
        }

        this.type = type;
        // Stored in PrefsHelper as well as in the field, so sendResult can recover the type when
        // the field is null.
        PrefsHelper.put(context, "type", type);
        this.imageCallback = imageCallback;
        // The window appears at the bottom of the anchor view's window, and the keyboard is hidden
        // so it does not cover the options.
        this.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        AppUtil.hideKeyboard(anchorView.getContext(), anchorView);
    }


    /**
     * 视频选择
     *
     * @param type          类型
     * @param videoCallback
     */
    public void showVideoPicker(String type, VideoCallback videoCallback) {
        if (context == null) {
            return;
        }
        if (anchorView == null) {
            return;
        }

        // Same flow as showImagePicker, but registers a video callback instead.
        this.type = type;
        PrefsHelper.put(context, "type", type);
        this.videoCallback = videoCallback;
        this.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        AppUtil.hideKeyboard(anchorView.getContext(), anchorView);
    }

    /**
     * Registers the callback without showing the window, for example on an instance created only
     * to handle a forwarded result.
     */
    public void setImageCallback(ImageCallback imageCallback) {
        this.imageCallback = imageCallback;
    }

    public void setVideoCallback(VideoCallback videoCallback) {
        this.videoCallback = videoCallback;
    }

    /**
     * Writes the static field, so it changes the camera file name seen by every instance.
     */
    public void setTempFileName(String tempFileName) {
        PhotoPopWindow.tempFileName = tempFileName;
    }

    public String getTempFilePath() {
        return tempFilePath;
    }

    /**
     * Static as well; the 401 branch reads this path when it is non-empty instead of the one
     * stored in PrefsHelper.
     */
    public void setTempFilePath(String tempFilePath) {
        PhotoPopWindow.tempFilePath = tempFilePath;
    }

    public String getType() {
        return type;
    }

    /**
     * Changes only the field; the value in PrefsHelper is updated only by showImagePicker and
     * showVideoPicker.
     */
    public void setType(String type) {
        this.type = type;
    }
}

/*
 * Builds an employee business card screen from values stored in preferences: the name, the phone
 * number, a saved avatar URL and a QR code. The QR code's content is the mailing page URL followed
 * by the site code and the employee code. initData fills the views after the base class has
 * injected them, then wires the click handler. The share and save buttons both capture the scroll
 * view to a PNG in the camera folder, named after the stored employee name, register it with the
 * media store and broadcast a scan. Share then sends that same file with ACTION_SEND.
 */
package cn.com.elmelor.kdy.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.elmelor.kdy.base.BaseActivity;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.view.image.RoundImageView;
import cn.com.elmelor.kdy.utils.BitmapUtils2;
import cn.com.elmelor.kdy.utils.StrUtil;
import cn.com.elmelor.kdy.utils.ToastUtil;

import com.melnodex.lib.util.DeviceInfo;
import com.melnodex.lib.util.PrefsHelper;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;

public class MineCardActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.id_actionbar_theme1_break)
    private ImageView ivBreak;//返回按钮
    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView actTitle;//标题栏
    @ViewInject(R.id.head)
    private RoundImageView ivHead;//头像部分
    @ViewInject(R.id.name)
    private TextView tvName;
    @ViewInject(R.id.telephone)
    private TextView tvPhone;
    @ViewInject(R.id.er_wei_ma)
    private ImageView qrCode;//二维码部分
    @ViewInject(R.id.share)
    private Button BtShare;//分享按钮
    @ViewInject(R.id.down)
    private Button BtDown;//保存至手机按钮
    @ViewInject(R.id.scroll)
    private ScrollView scroll;//滚动框
    /**
     * 分享
     * @param imageUri
     */
    private void shareImage(Uri imageUri){
        // The stream extra carries only the URI, and the receiving app opens the file itself, so
        // onClick writes the PNG before calling this.
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);//设置分享行为
        share.putExtra(Intent.EXTRA_STREAM, imageUri);//附带图像到intent
        share.setType("image/*");//设置分享内容的类型
        startActivity(share);
    }

    /**
     * 显示二维码图像
     */
    private void showQrCode(String sitecodeempcode) {
        //实例二维码图像
        Bitmap bitmap4 = BitmapUtils2.drawableToBitmap(getResources().getDrawable(R.mipmap.ic_launcher));
        //创建一个二维码图像,参数是；String content（二维码的内容）, int desiredWidth,宽; int desiredHeight，高; Bitmap logoBm图像
        Bitmap qrImage = BitmapUtils2.createQrCode(ApiUrls.mailingH5Url + sitecodeempcode, DeviceInfo.getScreenWidth(this) * 4 / 5, DeviceInfo.getScreenWidth(this) * 4 / 5, bitmap4);
        // The code is square with a side of four fifths of the screen width, so a 1080 px wide
        // screen gives 864 × 864. Its text is mailingH5Url + sitecode + empcode, with the launcher
        // icon passed in as the logo bitmap.
        qrCode.setImageBitmap(qrImage);//将二维码图像显示
    }

    /**
     * 保存至系统相册
     * @param dirs
     */
    private void saveToGallery (String dirs) {
        // insertImage reads the file at dirs + empname + ".png" into the gallery. Any failure is
        // only printed, and the scan broadcast below still runs.
        try {
            //保存至系统相册
            MediaStore.Images.Media.insertImage(this.getContentResolver(), dirs + PrefsHelper.getString(this,"empname") + ".png", PrefsHelper.getString(this,"empname"), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The media scanner is asked to index the same path. The path is rebuilt from the current
        // empname, so it must match the name that saveScreenshot used.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(dirs + PrefsHelper.getString(this,"empname") + ".png"));
        intent.setData(uri);
        this.sendBroadcast(intent);//发送广播
    }

    /**
     * 截图功能，保存图片至设置路径
     * @param dirs
     */
    private void saveScreenshot(String dirs) {
        //截取图片，并保存至自己设置的路径  PrefsHelper.getString(this,"empname") 设置保存文件名：姓名
        BitmapUtils2.savePng(BitmapUtils2.captureScrollView(scroll), dirs, PrefsHelper.getString(this,"empname"));
    }

    /**
     * 给控件设置监听
     */
    private void setOnClickLis() {
        // All three views route to onClick below, which dispatches on the view id.
        ivBreak.setOnClickListener(this);//返回键监听
        BtShare.setOnClickListener(this);//分享键监听
        BtDown.setOnClickListener(this);
    }

    /**
     * 加载用户头像
     * @param headPortrait
     */
    private void loadHeadPortrait(String headPortrait) {
        // xUtils delivers the result through the callbacks. Success shows the loaded bitmap,
        // failure falls back to the default photo, and an exception thrown by the call itself gets
        // the same fallback.
        try {
            new BitmapUtils(this).display(ivHead, headPortrait,new BitmapLoadCallBack<ImageView>() {
                @Override
                public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                    ivHead.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                    ivHead.setImageResource(R.mipmap.normal_photo);
                }

            });
        }catch (Exception e){
            e.printStackTrace();
            ivHead.setImageResource(R.mipmap.normal_photo);
        }
    }

    /**
     * 加载用户头像
     */
    private void loadSavedHead() {
        // An empty stored URL skips the load entirely and shows the default photo.
        String headPortrait = PrefsHelper.getString(this,"usrHeadPortrait");
        //头像
        if (StrUtil.isEmpty(headPortrait)) {
            ivHead.setImageResource(R.mipmap.normal_photo);
        } else {
            loadHeadPortrait(headPortrait);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mine_card;
    }

    @Override
    public void initData() {
        // The four values are read from preferences without checks, so empty values show as blank
        // text after the labels.
        final String empname = PrefsHelper.getString(MineCardActivity.this,"empname");//姓名从SP中获取
        final String sitecode = PrefsHelper.getString(MineCardActivity.this,"sitecode");
        final String empcode = PrefsHelper.getString(MineCardActivity.this,"empcode");
        final String empphone = PrefsHelper.getString(MineCardActivity.this,"empphone");
        loadSavedHead();
        //名片上标题
        actTitle.setText("我的名片");

        //名片正面
        tvName.setText("姓名： " + empname);//设置姓名

        tvPhone.setText("电话：" + empphone);//电话

        //名片正面
        showQrCode(sitecode+empcode);//二维码

        setOnClickLis();

    }

    @Override
    public void setViewOnClickListen(View view) {

    }

    @Override
    public void onClick(View v) {
        // Share and save use the same folder, DCIM/Camera under external storage, and the same
        // order of steps: write the PNG, register it with the gallery, then share it or show a
        // toast.
        switch (v.getId()) {
            case R.id.id_actionbar_theme1_break:
                //返回键
                finish();
                break;
            case R.id.share:
                //分享按钮
                final String dirs = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM +  File.separator + "Camera" + File.separator;
                //拿到即将要保存文件夹路径
                saveScreenshot(dirs);
                //保存至系统相册
                saveToGallery(dirs);
                // The URI points at the file written by saveScreenshot. For example, an empname of
                // abc gives .../DCIM/Camera/abc.png.
                Uri uri = Uri.fromFile(new File(dirs + PrefsHelper.getString(this,"empname") + ".png"));
                //分享
                shareImage(uri);
                break;
            case R.id.down:
                //保存至手机的按钮
                final String dir = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM +  File.separator + "Camera" + File.separator;
                //拿到即将要保存文件夹路径
                saveScreenshot(dir);
                //保存至系统相册
                saveToGallery(dir);
                // Neither save step returns an outcome, so the toast follows them unconditionally.
                ToastUtil.showTopToast("保存成功！");
                break;
        }
    }
}

/*
 * Builds on the activity base for screens that save a front and back photo per waybill and start
 * uploads through a bound MyService. onCreate shows the site and employee names in the title,
 * prepares two OptImg records prefilled from preferences and binds the service. Once the service
 * connects, each of its upload callbacks posts message 100 to the handler, which restores the
 * upload button. saveImages writes both records, each with its image path, type and bill code, and
 * finishes the activity when the write succeeds.
 */
package cn.com.elmelor.kdy.base;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.com.elmelor.kdy.db.OptImg;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.service.MyService;
import cn.com.elmelor.kdy.ui.view.CommonScanListView;
import cn.com.elmelor.kdy.utils.CodeRuleMatcher;
import cn.com.elmelor.kdy.utils.DbRecordUtils;

import com.melnodex.lib.util.DateUtils;
import com.melnodex.lib.util.PrefsHelper;
import com.melnodex.lib.util.StringUtils;
import com.melnodex.lib.util.ToastUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

public abstract class BaseTitleActivity extends BaseActivity
{
    public Bitmap photo1;
    public Bitmap photo2;
    public Bitmap photo3;
    public Bitmap photo4;
    public Bitmap photo5;

    /**
     * Must both be non-empty before saveImages runs; they become the front and back records' image
     * strings.
     */
    public String picPath1;
    public String picPath2;

    /**
     * Prepared once in onCreate; saveImages mutates and saves these same instances, so their ids
     * are the ones fixed at creation.
     */
    private OptImg imgRecord1;
    private OptImg imgRecord2;

    private boolean uploading = false;
    protected MyService service;
    /**
     * Stays null until initUploadButton runs; the handler checks for that.
     */
    private TextView uploadButton;
    private CommonScanListView scanListView;

    /**
     * Built without an explicit Looper, so it uses the thread that constructs the activity, and
     * service callbacks reach the button only by posting here.
     */
    public Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // 100: 上传结束，恢复上传按钮
            if(msg.what != 100)
            {
                return;
            }
            if(uploadButton != null)
            {
                uploadButton.setText("上传");
                uploadButton.setClickable(true);
            }
        }
    };

    /**
     * A delay of 0 still queues the message, so the button reset runs after the current callback
     * returns.
     */
    private void sendUploadMessage()
    {
        Message msg = handler.obtainMessage();
        msg.what = 100;
        handler.sendMessageDelayed(msg, 0);
    }

    /**
     * Fills a record from stored preferences: a new UUID, the site and employee codes and names,
     * the current time and date, picture type 5, png format and isupload "0".
     */
    public void fillOptImg(OptImg opt)
    {
        opt.setId(DbRecordUtils.generateUuid());
        opt.setSiteCode(PrefsHelper.getString(this, "sitecode"));
        opt.setScanSite(PrefsHelper.getString(this, "sitename"));
        //工号
        opt.setScanManCode(PrefsHelper.getString(this, "empcode"));
        //快递员
        opt.setScanMan(PrefsHelper.getString(this, "empname"));
        opt.setOpTime(DateUtils.getCurrentTime());
        opt.setPicType("5");
        opt.setPicFormat("png");
        opt.setCustomerName("");
        opt.setModifyDate(DateUtils.getCurrentTime());
        opt.setIsupload("0");
        opt.setUploadtime("");
        opt.setRemark("");
        opt.setOptDate(DateUtils.getCurrentDate());
    }

    /**
     * The bill code must match at least one code rule; otherwise a toast appears and nothing is
     * saved.
     */
    public void checkAndSave(String billCode, String picFrontType,
                             String picBackType)
    {
        String msg = "请输入正确的运单编号";
        if(!CodeRuleMatcher.matchesAnyCodeRule(this, billCode))
        {
            showToast(msg);
            return;
        }

        saveImages(billCode, picFrontType, picBackType);
    }

    /**
     * Both image paths are required. After the save attempt the activity finishes only if the
     * database write succeeded.
     */
    public void saveImages(String billCode, String picFrontType, String picBackType)
    {
        if(StringUtils.isNullOrEmpty(picPath1) || StringUtils.isNullOrEmpty(picPath2))
        {
            ToastUtils.showToast(this, "请设置相应图片");
            return;
        }

        // Both records get the same bill code, and the front and back types replace the default
        // type 5 set by fillOptImg.
        imgRecord1.setImgstr(picPath1);
        imgRecord2.setImgstr(picPath2);
        imgRecord1.setPicType(picFrontType);
        imgRecord2.setPicType(picBackType);
        imgRecord1.setBillCode(billCode);
        imgRecord2.setBillCode(billCode);

        // The two saves are separate, so if the second throws, the first record stays stored while
        // the activity remains open.
        try
        {
            dbUtils.save(imgRecord1);
            dbUtils.save(imgRecord2);
        }catch(DbException e)
        {
            ThrowableExtension.printStackTrace(e);
            ToastUtils.showToast(this, "保存失败");
            return;
        }

        this.finish();
    }

    /**
     * Plain setter; it has no other effect here, and isUploading reads it back.
     */
    public void setUploading(boolean uploading)
    {
        this.uploading = uploading;
    }

    /**
     * 标记界面已有改动（同 setUploading），返回时需确认
     */
    public void setModified(boolean modified)
    {
        setUploading(modified);
    }

    /**
     * 不校验单号规则，直接保存两张图片（单号由调用方生成）
     */
    public void submitPhotos(String billCode, String picFrontType, String picBackType)
    {
        saveImages(billCode, picFrontType, picBackType);
    }

    /**
     * Both title text views must exist in the layout; otherwise findViewById returns null and
     * setText throws.
     */
    public void showTitleInfo()
    {
        TextView tv_station = (TextView) findViewById(R.id.view_title_info_txt_station);
        TextView tv_name = (TextView) findViewById(R.id.view_title_info_txt_name);
        tv_station.setText(PrefsHelper.getString(this, "sitename"));
        tv_name.setText(PrefsHelper.getString(this, "empname"));
    }

    public boolean isUploading()
    {
        return uploading;
    }

    /**
     * Subclasses call this after the layout is set; before the service connects, a click only
     * shows the toast.
     */
    protected void initUploadButton()
    {
        uploadButton = (TextView) findViewById(R.id.id_actionbar_theme1_feature);
        uploadButton.setVisibility(View.VISIBLE);
        uploadButton.setText("上传");
        uploadButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showToast("数据整理中...");
                if(null != service)
                {
                    // The button stays disabled until the handler receives message 100 from an
                    // upload callback.
                    service.uploadNow();
                    uploadButton.setText("上传中");
                    uploadButton.setClickable(false);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // super.onCreate already called initData, so a subclass's initData runs before the title,
        // the two records and the service binding exist.
        super.onCreate(savedInstanceState);
        showTitleInfo();
        imgRecord1 = new OptImg();
        imgRecord2 = new OptImg();
        fillOptImg(imgRecord1);
        fillOptImg(imgRecord2);

        Intent serviceIntent = new Intent(this, MyService.class);
        // service stays null until onServiceConnected is called, which happens after binding
        // rather than during it.
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy()
    {
        // Unbinds whether or not the connection completed. The listener is cleared first so the
        // service stops calling into this activity.
        if(null != service)
        {
            service.setUploadListener(null);
        }
        if(null != serviceConnection)
        {
            unbindService(serviceConnection);
        }

        super.onDestroy();
        // Only a request to the VM to run garbage collection, which it may ignore.
        System.gc();
    }

    private ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder)
        {
            LogUtils.i("onServiceConnected初始化绑定");
            // The cast works only for a binder of type MyService.LocalBinder, that is, a service
            // in the same process.
            MyService.LocalBinder b = (MyService.LocalBinder) binder;
            service = b.getService();

            // Every callback posts message 100, so the button is re-enabled however the upload
            // ends.
            service.setUploadListener(new MyService.UploadListener()
            {
                @Override
                public void onUploadStart()
                {
                    showToast("暂无需要上传数据");
                    sendUploadMessage();
                }

                @Override
                public void onUploadError(String error)
                {
                    showToast("数据上传校验失败");
                    sendUploadMessage();
                }

                @Override
                public void onUploadFinished()
                {
                    sendUploadMessage();
                    if(null != scanListView)
                    {
                        scanListView.markAllUploaded();
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {

        }

    };
}

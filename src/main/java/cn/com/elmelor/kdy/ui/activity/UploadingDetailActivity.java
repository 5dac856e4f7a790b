/*
 * Shows the logged-in employee's upload status: today's record counts and image-record counts
 * (total, uploaded and pending), plus a paged list merged from several local tables. It binds to
 * MyService to trigger uploads and subscribes to EventBus UploadState events to follow their
 * progress. A Handler and a worker thread drive a timed progress bar between a start message (200)
 * and an end message (300). The volatile flags uploading and uploadFinished are shared between
 * that thread, the handler and the event callback. Row edits made through the adapter come back
 * through onData, which runs them and reloads.
 */
package cn.com.elmelor.kdy.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.elmelor.kdy.adapter.UploadingDetailAdapter;
import cn.com.elmelor.kdy.base.BaseActivity;
import cn.com.elmelor.kdy.bean.ListData;
import cn.com.elmelor.kdy.bean.UploadState;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.service.MyService;
import cn.com.elmelor.kdy.task.ListDataCallback;
import cn.com.elmelor.kdy.ui.DdpApplication;
import cn.com.elmelor.kdy.utils.ToastUtil;

import com.melnodex.lib.util.DateUtils;
import com.melnodex.lib.util.PrefsHelper;
import com.melnodex.lib.ui.pulltorefresh.library.PullToRefreshBase;
import com.melnodex.lib.ui.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered as the adapter's ListDataCallback in initData, so row edits built by the adapter are
 * executed here.
 */
public class UploadingDetailActivity extends BaseActivity implements ListDataCallback {
    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView tvTitle;
    @ViewInject(R.id.id_actionbar_theme1_break)
    private ImageView ivBreak;
    @ViewInject(R.id.activity_uploading_detail_listview)
    private PullToRefreshListView listview;
    @ViewInject(R.id.activity_uploading_detail_txt_todaycount)
    private TextView todayCount;
    @ViewInject(R.id.activity_uploading_detail_txt_todaycountup)
    private TextView todayCountUp;
    @ViewInject(R.id.activity_uploading_detail_txt_todaycountno)
    private TextView todayCountNo;
    @ViewInject(R.id.activity_uploading_detail_txt_zhaocount)
    private TextView zhaotuCount;
    @ViewInject(R.id.activity_uploading_detail_txt_zhaocountup)
    private TextView zhaotuCountUp;
    @ViewInject(R.id.activity_uploading_detail_txt_zhaocountno)
    private TextView zhaotuCountNo;

    @ViewInject(R.id.activity_uploading_progress)
    private ProgressBar progressbar;
    @ViewInject(R.id.activity_uploading_btn_up)
    private Button btnUp;
    @ViewInject(R.id.activity_uploading_layout)
    private FrameLayout uploadLayout;

    /**
     * Step counter for the progress bar. The worker thread increments it and the handler and
     * worker reset it; volatile so each thread sees the other's writes.
     */
    private volatile int progress = 0;
    /**
     * Set true when the service reports the end of the upload (state 2); the worker thread waits
     * for this before posting message 300.
     */
    private volatile boolean uploadFinished = false;
    /**
     * True from UploadState state 1 until message 300 arrives. It keeps the worker loop running
     * and makes onData refuse edits.
     */
    private volatile boolean uploading = false;

    private List<ListData> datas;
    private UploadingDetailAdapter adapter;
    /**
     * Page count for the list. loadList fetches the first 10 * page rows, so each pull from the
     * end widens the window by ten.
     */
    private int page = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_uploading_detail;
    }


    @Override
    public void onData(StringBuffer sql, ListData listData) {
        if (uploading) {
            showToast("正在上传,不允许操作数据");
            return;
        }
        if (sql.length() > 0) {
            try {
                dbUtils.execNonQuery(sql.toString());
                loadList();
                updateCounts();
            } catch (DbException e) {
                e.printStackTrace();
            }

        }
    }


    @Override
    public void initData() {
        tvTitle.setText("数据上传详细");
        ivBreak.setVisibility(View.VISIBLE);
        // The adapter must exist before loadList runs, since loadList hands its rows to
        // adapter.setData.
        adapter = new UploadingDetailAdapter(this);
        adapter.setListener(this);
        listview.setAdapter(adapter);
        updateCounts();
        loadList();
        // Only pulling past the end refreshes. After a 500 ms delay the page grows by one, the
        // list is requeried with the larger limit and the refresh indicator is closed.
        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page++;
                        loadList();
                        listview.onRefreshComplete();
                    }
                }, 500);
            }
        });
        /*更改progressBar样式*/
        Drawable draw = this.getResources().getDrawable(R.drawable.draw_progress_horizontal2);
        progressbar.setProgressDrawable(draw);
        //启动服务
        Intent bindIntent = new Intent(this, MyService.class);
        // Binding is asynchronous, so service stays null until onServiceConnected. The binding and
        // the EventBus registration below are both undone in onDestroy.
        bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        EventBus.getDefault().register(this);
        // If the application reports an upload already running, the button starts disabled;
        // message 300 makes it clickable again.
        if (((DdpApplication) getApplication()).isUploading()) {
            btnUp.setText("数据正在上传中...");
            btnUp.setClickable(false);
        }
    }

    /**
     * Main-thread handler for two codes; other codes are ignored. Code 200 resets progress, swaps
     * the button for the progress layout and starts the worker. Code 300 ends the cycle by
     * clearing uploading, which stops the worker loop, marking the upload finished and restoring
     * the button.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    progress = 0;
                    btnUp.setVisibility(View.GONE);
                    uploadLayout.setVisibility(View.VISIBLE);
                    startProgress();
                    break;
                case 300:
                    progress = 0;
                    uploading = false;
                    uploadFinished = true;
                    btnUp.setText("上传数据");
                    btnUp.setClickable(true);
                    btnUp.setVisibility(View.VISIBLE);
                    uploadLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };


    /**
     * Starts a thread that advances progress one step every 25 ms while uploading is true, so 100
     * steps take about 2.5 s. When progress is at least 100 and uploadFinished is set, it restarts
     * at 0 and posts 300 with a 2 s delay. The loop keeps stepping until that message clears
     * uploading. If the upload is still going at 100, progress keeps counting past 100.
     */
    public void startProgress() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (uploading) {
                        Thread.sleep(25);
                        progress++;
                        progressbar.setProgress(progress);
                        if (progress >= 100 && uploadFinished) {
                            progress = 0;
                            Message msg = handler.obtainMessage();
                            msg.what = 300;
                            handler.sendMessageDelayed(msg, 2000);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Null until the service is bound; the upload button checks it before calling uploadNow.
     */
    private MyService service;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            service = ((MyService.LocalBinder) iBinder).getService();
            // onUploadStart and onUploadError each show a toast and post message 300 at once,
            // which restores the button and stops the progress loop.
            service.setUploadListener(new MyService.UploadListener() {
                @Override
                public void onUploadStart() {
                    showToast("暂无需要上传数据");
                    Message msg = handler.obtainMessage();
                    msg.what = 300;
                    handler.sendMessageDelayed(msg, 0);
                }

                @Override
                public void onUploadError(String failedMsg) {
                    showToast("数据上传校验失败");
                    Message msg = handler.obtainMessage();
                    msg.what = 300;
                    handler.sendMessageDelayed(msg, 0);
                }

                // Does nothing. In this class uploadFinished is set only by UploadState state 2
                // and by message 300.
                @Override
                public void onUploadFinished() {
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The toast includes the component name, or nothing after the prefix when name is
            // null.
            showToast("服务启动失败~" + (name != null ? name.toString() : ""));
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with bindService and register in initData. Without these calls the service would
        // stay bound and events would keep reaching a destroyed activity.
        unbindService(serviceConnection);
        EventBus.getDefault().unregister(this);
    }

    @Override
    @OnClick({R.id.activity_uploading_btn_up, R.id.id_actionbar_theme1_break})
    public void setViewOnClickListen(View v) {
        switch (v.getId()) {
            case R.id.id_actionbar_theme1_break:
                finish();
                break;
            case R.id.activity_uploading_btn_up:
                showToast("数据整理中...");
                // Makes the next state-1 event label the upload as manual; state 2 clears it
                // again.
                manualUpload = true;
                if (null != service) {
                    service.uploadNow();
                } else {
                    ToastUtil.showTopToast(this, "myService is null!");
                }
                break;
        }
    }

    private boolean manualUpload = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void uploadStateChanger(UploadState uploadState) {
        if (uploadState.eventCode == 79465165) {
            if (uploadState.state == 1) {
                btnUp.setText(manualUpload ? "数据上传中..." : "数据自动上传中...");
                uploadFinished = false;
                uploading = true;
                Message message = handler.obtainMessage();
                message.what = 200;
                handler.sendMessage(message);
                btnUp.setClickable(false);
            } else if (uploadState.state == 2) {
                uploadFinished = true;
                manualUpload = false;
                updateCounts();
                loadList();
            }
        }
    }

    /**
     * Fills the six counters with four COUNT queries over the current employee's rows dated today.
     * The plain set covers DDPPS_OPT_INFO rows without imgstr plus five other tables. The image
     * set covers DDPPS_OPT_INFO rows with imgstr plus three image tables. Each set is counted in
     * total and with isupload='1'. UNION drops duplicate rows, so identical rows in the subquery
     * are counted once.
     */
    private void updateCounts() {
        int todayCountNumber = 0;
        int todayUpCountNumber = 0;
        int zhaoTusCountNumber = 0;
        int zhaoUpCountNumber = 0;
        String now = DateUtils.getCurrentDate();
        StringBuffer todayCounts = new StringBuffer();
        todayCounts.append("select count(0) from(");
        todayCounts.append(" select ");
        todayCounts.append(" a.id,a.billCode,a.opTime,a.isupload,a.scanMan from DDPPS_OPT_INFO AS a where a.imgstr is null ");
        todayCounts.append(" union select d.id,d.billCode,d.opTime,d.isupload,d.registerMan as scanMan  from problem AS d ");
        todayCounts.append(" union select  k.id,k.BILL_CODE as billCode,k.SCAN_DATE as opTime,k.isupload,k.SCAN_MAN as scanMan  from DDPPS_CHECK as k ");
        todayCounts.append(" union select liu.id,liu.billCode,liu.opTime,liu.isupload,liu.scanMan from LCJ_INFO AS liu ");
        todayCounts.append(" union select zj.id,zj.billCode,zj.scanDate as opTime,zj.isupload,zj.scanMan from ZJ_INFO AS zj ");
        todayCounts.append(" union select lu.id,lu.billCode,lu.optTime as opTime,lu.isupload,lu.scanMan  from DDPPS_LUDAN AS lu ");
        // The employee name comes from preferences, with single quotes doubled so it stays one SQL
        // string literal. String.valueOf turns a null result into the text null.
        todayCounts.append(")mytable where 1=1 and scanMan = '" + String.valueOf(PrefsHelper.getString(this, "empname")).replace("'", "''") + "' ");
        // Today is matched by prefix: opTime must start with the string from
        // DateUtils.getCurrentDate(). The uploaded variant also requires isupload='1'.
        String todayCountsSql = todayCounts.toString() + "and  opTime like '" + now + "%'";
        String todayUpCountsSql = todayCounts.toString() + "and  opTime like '" + now + "%' and isupload='1'";

        StringBuffer zhaoTuCounts = new StringBuffer();
        zhaoTuCounts.append("select count(0) from(");
        zhaoTuCounts.append(" select ");
        zhaoTuCounts.append(" a.id,a.opTime,a.isupload,a.scanMan from DDPPS_OPT_INFO AS a where a.imgstr is not null ");
        zhaoTuCounts.append(" union select d.id,d.opTime,d.isupload,d.scanMan from DDPPS_OPT_IMG AS d");

        zhaoTuCounts.append(" union select c.id,c.opTime,c.isupload,c.take_piece_employee as scanMan from DDPPS_IDCARDINFO as c ");
        zhaoTuCounts.append(" union select e.id,e.imgstr2 as opTime,e.isupload,e.recordName as scanMan from problem_img as e ");
        zhaoTuCounts.append(") mytable where 1=1 and scanMan = '" + String.valueOf(PrefsHelper.getString(this, "empname")).replace("'", "''") + "' ");

        String zhaoTuCountsSql = zhaoTuCounts.toString() + " and  opTime like '" + now + "%'";
        String zhaoTuUpCountsSql = zhaoTuCounts.toString() + " and  opTime like '" + now + "%' and isupload='1'";
        try {
            Cursor toCursor = dbUtils.execQuery(todayCountsSql);
            Cursor toUpCursor = dbUtils.execQuery(todayUpCountsSql);

            Cursor zhaoTuCursor = dbUtils.execQuery(zhaoTuCountsSql);
            Cursor zhaoTuUpCursor = dbUtils.execQuery(zhaoTuUpCountsSql);

            // Each cursor is read only if it has a first row, and it is closed either way; a
            // missing or empty result leaves that count at 0.
            if (toCursor != null) {
                if (toCursor.moveToFirst()) {
                    todayCountNumber = toCursor.getInt(0);
                }
                toCursor.close();
            }
            if (toUpCursor != null) {
                if (toUpCursor.moveToFirst()) {
                    todayUpCountNumber = toUpCursor.getInt(0);
                }
                toUpCursor.close();
            }
            if (zhaoTuCursor != null) {
                if (zhaoTuCursor.moveToFirst()) {
                    zhaoTusCountNumber = zhaoTuCursor.getInt(0);
                }
                zhaoTuCursor.close();
            }
            if (zhaoTuUpCursor != null) {
                if (zhaoTuUpCursor.moveToFirst()) {
                    zhaoUpCountNumber = zhaoTuUpCursor.getInt(0);
                }
                zhaoTuUpCursor.close();
            }

            // Counts are clamped at 0 before the pending figures are derived from them.
            if (todayCountNumber < 0) {
                todayCountNumber = 0;
            }
            if (todayUpCountNumber < 0) {
                todayUpCountNumber = 0;
            }
            if (zhaoTusCountNumber < 0) {
                zhaoTusCountNumber = 0;
            }
            if (zhaoUpCountNumber < 0) {
                zhaoUpCountNumber = 0;
            }
            todayCount.setText(String.valueOf(todayCountNumber));
            todayCountUp.setText(String.valueOf(todayUpCountNumber));
            // Pending is total minus uploaded; for example, 12 records today with 9 uploaded shows
            // 3 here.
            todayCountNo.setText(String.valueOf(todayCountNumber - todayUpCountNumber));

            zhaotuCount.setText(String.valueOf(zhaoTusCountNumber));
            zhaotuCountUp.setText(String.valueOf(zhaoUpCountNumber));
            zhaotuCountNo.setText(String.valueOf(zhaoTusCountNumber - zhaoUpCountNumber));

        } catch (DbException dbe) {
            // A failing query only logs, and the TextViews keep their previous values.
            LogUtils.e("执行错误");
        }
    }

    /**
     * Rebuilds the whole list from one UNION over nine tables, restricted to the current employee
     * and ordered newest opTime first. Each table's own column names are mapped onto id, billCode,
     * opTime, isupload and scanType. The limit is 10 * page from offset 0, so page 3 returns up to
     * 30 rows, and the result replaces the adapter data instead of being appended.
     */
    private void loadList() {
        StringBuffer sb = new StringBuffer("select * from(");
        //listView中数据上传的抽出来
        sb.append("select  a.id,a.billCode,a.opTime,a.isupload,a.scanType,a.scanMan from DDPPS_OPT_INFO AS a");
        sb.append(" union select  b.id,b.billCode,b.opTime,b.isupload,b.picType as scanType,b.scanMan from DDPPS_OPT_IMG AS b");
        //问题件数据抽出来
        sb.append(" union select  d.id,d.billCode,d.opTime,d.isupload,d.problemType as scanType,d.registerMan as scanMan  from problem as d");
        //盘点数据
        sb.append(" union select  k.id,k.BILL_CODE as billCode,k.SCAN_DATE as opTime,k.isupload,k.scanType,k.SCAN_MAN as scanMan  from DDPPS_CHECK as k");
        //证件照 DDPPS_IDCARDINFO
        sb.append(" union select  c.id,c.bill_code as billCode,c.opTime,c.isupload,c.scanType,c.take_piece_employee as scanMan  from DDPPS_IDCARDINFO as c");
        //滞留件
        sb.append(" union select liu.id,liu.billCode as billCode,liu.opTime,liu.isupload,liu.scanType,liu.scanMan from LCJ_INFO AS liu");
        //中转
        sb.append(" union select zj.id,zj.billCode as billCode,zj.scanDate as opTime,zj.isupload,zj.scanType,zj.scanMan from ZJ_INFO AS zj");
        //路单
        sb.append(" union select  lu.id,lu.billCode,lu.optTime as opTime,lu.isupload,lu.scanType,lu.scanMan from DDPPS_LUDAN AS lu");
        //问题件照片
        sb.append(" union select  e.id,e.billCode,e.imgstr2 as opTime,e.isupload,e.picType as scanType,e.recordName as scanMan from problem_img AS e )");
        sb.append(" mytable where 1=1 and  scanMan = '" + String.valueOf(PrefsHelper.getString(this, "empname")).replace("'", "''") + "' ORDER BY opTime desc LIMIT 0," + 10 * page);
        try {
            LogUtils.i("查询结束" + sb.toString());
            dbUtils.configDebug(true);
            Cursor cursor = dbUtils.execQuery(sb.toString());
            datas = new ArrayList<ListData>();
            while (cursor.moveToNext()) {
                ListData listData = new ListData();
                // Columns are looked up by their aliased names, which is why every branch of the
                // union renames its columns to the same set.
                String id = cursor.getString(cursor.getColumnIndex("id"));//查询结果的id
                String billCode = cursor.getString(cursor.getColumnIndex("billCode"));
                String opTime = cursor.getString(cursor.getColumnIndex("opTime"));
                String isupload = cursor.getString(cursor.getColumnIndex("isupload"));//是否已上传
                String scanType = cursor.getString(cursor.getColumnIndex("scanType"));
                listData.setId(id);
                listData.setBillCode(billCode);
                listData.setOpTime(opTime);
                listData.setIsupload(isupload);
                listData.setScanType(scanType);
                datas.add(listData);
            }
            cursor.close();
            /*给适配器*/
            adapter.setData(datas);
        } catch (DbException dbe) {
            LogUtils.e("执行错误");
        }
    }

}

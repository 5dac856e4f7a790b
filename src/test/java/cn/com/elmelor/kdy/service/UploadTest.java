/*
 * Checks that pending scan records travel from the local OptInfo table to StubServer through
 * MyService, by looking at the isupload column, the UploadState events and the records the server
 * stored. setUp starts the server, signs in and syncs, then builds MyService and registers its
 * binder with the shadow application, so screens that bind MyService reach this instance. The test
 * also subscribes to EventBus, collecting each upload state into a list. Each test saves records
 * with the scan helper, starts an upload in one of four ways (the action-bar button,
 * AutoUploadTask.run, MainActivity's timer or the monitor screen's button), then polls pending()
 * until the rows are marked as uploaded.
 */
package cn.com.elmelor.kdy.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import cn.com.elmelor.kdy.TestSupport;
import cn.com.elmelor.kdy.bean.UploadState;
import cn.com.elmelor.kdy.db.DbUtilsHelper;
import cn.com.elmelor.kdy.db.OptInfo;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.activity.MainActivity;
import cn.com.elmelor.kdy.ui.activity.SjsmActivity;
import cn.com.elmelor.kdy.ui.activity.UploadingDetailActivity;
import cn.com.elmelor.kdy.ui.view.input.CustomEditText;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.melnodex.lib.util.PrefsHelper;
import com.melnodex.lib.ui.pulltorefresh.library.PullToRefreshListView;
import stubserver.StubServer;

/** Uploading pending records through MyService: the scanning screens' 上传 button and the timed upload. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Upload states in the order they arrived. Tests read index 0 to see which state came first,
     * and treat an empty list as proof that no upload started.
     */
    private final List<Integer> states = new ArrayList<Integer>();
    private StubServer server;
    private ServiceController<MyService> service;

    @Before
    public void setUp() throws Exception {
        // The server has to be running before signIn and sync, because both talk to it.
        server = StubServer.start(0).useAsProxy();
        TestSupport.signIn();
        TestSupport.sync();
        service = Robolectric.buildService(MyService.class).create();
        // Robolectric answers bindService for MyService with this binder. Activities that bind
        // then get the same service object that tearDown destroys, not one that Robolectric cannot
        // supply.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyService.class),
                service.get().onBind(null));
        // EventBus.getDefault() is one instance for the whole process. tearDown unregisters this
        // object so that a finished test does not go on collecting states posted during the next
        // one.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // The service is destroyed before the server stops, so no upload it still runs is left
        // pointing at a closed port when the next test begins.
        service.destroy();
        server.stop();
    }

    /**
     * MAIN mode delivers each event on the main looper. A state posted from another thread reaches
     * the list only once that looper runs, which is why tests poll through TestSupport.await
     * instead of reading the list at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUploadState(UploadState state) {
        states.add(state.state);
    }

    /** 收件 records typed into SjsmActivity with a collector picked from the suggestions. */
    private static SjsmActivity scan(String... codes) {
        // setup() takes the activity through create, start and resume, so its views and its
        // binding to MyService exist before any text is entered.
        SjsmActivity activity = Robolectric.buildActivity(SjsmActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SjsmActivity.class)).setup().get();
        // The collector is picked first. Each code entered afterward is confirmed as its own
        // record, so two codes give the two pending rows that the first test counts.
        TestSupport.pick(activity, R.id.activity_sjsm_cust_person, "钱七");
        for (String code : codes) {
            ((CustomEditText) activity.findViewById(R.id.view_edittext_erweima)).setText(code);
            activity.findViewById(R.id.view_confirm_btn_sure).performClick();
        }
        return activity;
    }

    private static List<OptInfo> pending() throws Exception {
        DbUtils db = DbUtilsHelper.getDbUtils(RuntimeEnvironment.getApplication());
        // A row counts as pending while isupload is "0". Once an upload succeeds the query returns
        // an empty list, and the tests wait for exactly that.
        return db.findAll(Selector.from(OptInfo.class).where("isupload", "=", "0"));
    }

    @Test
    public void uploadButtonSendsPendingRecords() throws Exception {
        final SjsmActivity activity = scan("H0000000001", "H0000000002");
        assertEquals(2, pending().size());
        // The action-bar feature button, whose label reads 上传, starts the upload of every pending
        // row.
        activity.findViewById(R.id.id_actionbar_theme1_feature).performClick();
        TestSupport.await("upload", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Both conditions are needed: the rows can be marked uploaded before the
                // END_UPLOAD event reaches the main thread, and that event alone would not show
                // the rows were marked.
                return pending().isEmpty() && states.contains(UploadState.END_UPLOAD);
            }
        });
        assertEquals(2, server.store().uploaded("k8uploadRec").size());
        assertEquals("收件", server.store().uploaded("k8uploadRec").get(0).getString("scanType"));
        // START_UPLOAD has to be the first state recorded, ahead of END_UPLOAD.
        assertEquals(UploadState.START_UPLOAD, (int) states.get(0));
        // The label is awaited rather than asserted, because it returns to 上传 only after the
        // upload has finished on the main thread.
        TestSupport.await("button back", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "上传".equals(TestSupport.text(activity, R.id.id_actionbar_theme1_feature));
            }
        });
    }

    @Test
    public void serverDownLeavesRecordsPending() throws Exception {
        final SjsmActivity activity = scan("H0000000003");
        // The record is saved before the server stops, so only the upload request can fail.
        server.stop();
        activity.findViewById(R.id.id_actionbar_theme1_feature).performClick();
        TestSupport.await("failure", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast("数据上传校验失败");
            }
        });
        // Lets queued main-thread work run for a while after the failure toast. The checks that
        // follow then show the button label restored, the row still pending and no UploadState
        // posted at all.
        TestSupport.pump(200);
        assertEquals("上传", TestSupport.text(activity, R.id.id_actionbar_theme1_feature));
        assertEquals(1, pending().size());
        assertTrue(states.isEmpty());
    }

    @Test
    public void timedUploadLogsInAgainFirst() throws Exception {
        scan("H0000000004");
        AutoUploadTask task = new AutoUploadTask(app);
        PrefsHelper.put(app, "userpass", "wrong");
        // With a wrong stored password, this run leaves the record pending and the server receives
        // no k8uploadRec.
        task.run();
        TestSupport.pump(1000);
        assertEquals(1, pending().size());
        assertTrue(server.store().uploaded("k8uploadRec").isEmpty());

        PrefsHelper.put(app, "userpass", TestSupport.PASSWORD);
        // The same task object, run again after the right password is put back, uploads the
        // record. So each run reads the stored password afresh.
        task.run();
        TestSupport.await("timed upload", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return pending().isEmpty();
            }
        });
        assertEquals("H0000000004", server.store().uploaded("k8uploadRec").get(0).getString("billCode"));
    }

    @Test
    public void mainScreenRunsTheTimedUploadAfterTheScanScreenCloses() throws Exception {
        // MainActivity starts its own MyService. The one from setUp is destroyed so that binding
        // in this test reaches the started service instead.
        service.destroy();
        // Nothing is uploaded after 9 idle minutes, and the upload happens after the 10th. That
        // fits this value being read as the interval in minutes.
        PrefsHelper.put(app, "updatetime", 10);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup();
        // Takes the service intent that MainActivity's setup sent through startService, and checks
        // that it names MyService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), started.getComponent().getClassName());
        // As on a device, the scan screen binds the service that the main screen started.
        service = Robolectric.buildService(MyService.class, started).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MyService.class),
                service.get().onBind(started));
        ActivityController<SjsmActivity> screen = Robolectric.buildActivity(SjsmActivity.class,
                new Intent(app, SjsmActivity.class)).setup();
        TestSupport.pick(screen.get(), R.id.activity_sjsm_cust_person, "钱七");
        ((CustomEditText) screen.get().findViewById(R.id.view_edittext_erweima)).setText("H0000000007");
        screen.get().findViewById(R.id.view_confirm_btn_sure).performClick();
        // The scan screen is fully closed before time passes, so the upload below can only come
        // from the main screen's timer.
        screen.pause().stop().destroy();

        // idleFor moves the clock on and runs every main-looper task that falls due within the 9
        // minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        TestSupport.pump(300);
        // After 9 minutes and a pump of 300, the record is still pending, so the timer has not
        // fired yet.
        assertEquals(1, pending().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        TestSupport.await("timed upload", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return pending().isEmpty();
            }
        });
        assertEquals("H0000000007", server.store().uploaded("k8uploadRec").get(0).getString("billCode"));
        // its tabs' requests, still under way, must not answer into the next test
        main.pause().stop().destroy();
    }

    @Test
    public void monitorCountsDeletesAndUploads() throws Exception {
        // Two scanned codes give the monitor a today count of 2 and a not-uploaded count of 2.
        scan("H0000000005", "H0000000006");
        final UploadingDetailActivity monitor = Robolectric.buildActivity(UploadingDetailActivity.class,
                new Intent(app, UploadingDetailActivity.class)).setup().get();
        assertEquals("2", TestSupport.text(monitor, R.id.activity_uploading_detail_txt_todaycount));
        assertEquals("2", TestSupport.text(monitor, R.id.activity_uploading_detail_txt_todaycountno));
        ListView list = ((PullToRefreshListView) monitor.findViewById(R.id.activity_uploading_detail_listview)).getRefreshableView();
        // The list carries header views, which are subtracted so that only the record rows are
        // counted.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("扫描.收", ((TextView) row.findViewById(R.id.item_uploadingdeta_sort)).getText().toString());
        // Tapping a row's condition view deletes that record. The pending count and the today
        // count each drop from 2 to 1, and kept holds the bill code that is left.
        row.findViewById(R.id.item_uploadingdeta_condition).performClick();
        String kept = pending().get(0).getBillCode();
        assertEquals(1, pending().size());
        assertEquals("1", TestSupport.text(monitor, R.id.activity_uploading_detail_txt_todaycount));

        monitor.findViewById(R.id.activity_uploading_btn_up).performClick();
        TestSupport.await("upload", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return "1".equals(TestSupport.text(monitor, R.id.activity_uploading_detail_txt_todaycountup));
            }
        });
        assertEquals("0", TestSupport.text(monitor, R.id.activity_uploading_detail_txt_todaycountno));
        assertTrue(pending().isEmpty());
        assertEquals(1, server.store().uploaded("k8uploadRec").size());
        // The server received only the kept record, so the deleted one was never uploaded.
        assertEquals(kept, server.store().uploaded("k8uploadRec").get(0).getString("billCode"));
        TestSupport.await("ready again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll moves the system clock on by 100 ms, so the wait also covers label
                // changes that depend on elapsed time, not just on queued work.
                ShadowSystemClock.advanceBy(Duration.ofMillis(100));
                return "上传数据".equals(TestSupport.text(monitor, R.id.activity_uploading_btn_up));
            }
        });
        // A second tap with nothing pending gives the 暂无需要上传数据 toast and uploads nothing.
        monitor.findViewById(R.id.activity_uploading_btn_up).performClick();
        TestSupport.await("nothing pending", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast("暂无需要上传数据");
            }
        });
    }
}

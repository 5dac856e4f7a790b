/*
 * Drives the problem-registration screen under Robolectric against a StubServer proxy, then checks
 * what reaches the local database and the server. setUp signs in, syncs and binds the upload
 * service. It waits until problem types are stored, seeds an uploaded waybill on the server, opens
 * the screen and picks a reason, so every test starts from that state. register() is the shared
 * path: it posts a bill code, records a video in CameraActivity and hands its result back, picks
 * an album photo, types a remark and confirms. The tests then read the stored rows, follow an
 * upload into the query and detail screens, or check that a bill without a send site is refused.
 */
package cn.com.elmelor.kdy.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.melnodex.lib.ui.pulltorefresh.library.PullToRefreshListView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import cn.com.elmelor.kdy.TestSupport;
import cn.com.elmelor.kdy.db.DbUtilsHelper;
import cn.com.elmelor.kdy.db.DdpsPOT;
import cn.com.elmelor.kdy.db.Problem;
import cn.com.elmelor.kdy.db.WtjsmImgInfo;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.view.input.CustomEditText;
import stubserver.StubServer;

/** 问题件登记, opened by the Work tab's 问题件 button; videos come from CameraActivity. */
@RunWith(RobolectricTestRunner.class)
public class WtjsmActivityTest {

    private StubServer server;
    private WtjsmActivity activity;
    /**
     * The same database the activity writes to. setUp polls it for DdpsPOT rows, and the tests
     * read Problem and WtjsmImgInfo rows back from it.
     */
    private final DbUtils db = DbUtilsHelper.getDbUtils(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        // The server runs as proxy before sign-in and sync so those requests reach it. Its store
        // is read later for uploads, and tearDown stops it after each test.
        server = StubServer.start(0).useAsProxy();
        TestSupport.signIn();
        TestSupport.sync();
        TestSupport.bindUploadService();
        // The reason list needs problem types, so the activity is built only after a DdpsPOT row
        // exists.
        TestSupport.await("problem types", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return db.findFirst(Selector.from(DdpsPOT.class)) != null;
            }
        });
        // 上海浦东 took in H2001000009 and uploaded its waybill.
        TestSupport.dispose("k8uploadBill", "[{\"id\":\"w1\",\"billCode\":\"H2001000009\",\"sendSiteCode\":\"2001\",\"registerSite\":\"H上海浦东\"}]");
        // Built after the waybill is seeded, so the send-site lookup for H2001000009 in register()
        // has a record to find.
        activity = Robolectric.buildActivity(WtjsmActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WtjsmActivity.class)).setup().get();
        // The reason list's first row is not a problem type; P01 is the next one.
        ((CustomEditText) activity.findViewById(R.id.activity_wtjsm_custom_reason)).getImageView().performClick();
        PopupWindow reasons = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = ((PullToRefreshListView) reasons.getContentView().findViewById(R.id.list)).getRefreshableView();
        // ListView positions count header views, so getHeaderViewsCount() addresses the first
        // adapter row. The tests expect this pick to set reason 外包装破损 with code P01.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits until the slot switches to CENTER_CROP, which the tests treat as the picture having
     * been loaded into it.
     */
    private void awaitSlot(int id) {
        final ImageView slot = (ImageView) activity.findViewById(id);
        TestSupport.await("picture", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return slot.getScaleType() == ImageView.ScaleType.CENTER_CROP;
            }
        });
    }

    /** Registers H2001000009 with a recorded video and an album photo; returns the camera screen's answer. */
    private Intent register() throws Exception {
        // The bill code reaches the screen as an EventBus event. The send site is filled
        // asynchronously, so the wait polls until its text is non-empty before any media is added.
        EventBus.getDefault().post("H2001000009");
        TestSupport.await("send site", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((CustomEditText) activity.findViewById(R.id.activity_wtjsm_sendsite)).getText().length() > 0;
            }
        });

        // Slot 1 takes the popup's video choice, which starts CameraActivity for a result. The
        // test builds that activity itself from the captured Intent.
        activity.findViewById(R.id.view_photo_image1).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_phone_dialog_video).performClick();
        Intent toCamera = shadowOf(activity).getNextStartedActivityForResult().intent;
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, toCamera).setup().get();
        // A long click and then a click record and finish. The camera must report result code 102,
        // which receiveResult passes back to the registration screen.
        camera.findViewById(R.id.jcameraview).performLongClick();
        camera.findViewById(R.id.jcameraview).performClick();
        ShadowActivity shadowCamera = shadowOf(camera);
        assertEquals(102, shadowCamera.getResultCode());
        shadowOf(activity).receiveResult(toCamera, shadowCamera.getResultCode(), shadowCamera.getResultIntent());
        awaitSlot(R.id.view_photo_image1);

        activity.findViewById(R.id.view_photo_image2).performClick();
        TestSupport.pickPhoto(activity);
        awaitSlot(R.id.view_photo_image2);
        ((TextView) activity.findViewById(R.id.activity_wtjsm_edt_remark)).setText("纸箱压扁");
        activity.findViewById(R.id.view_confirm_btn_sure).performClick();
        // The camera's result Intent is returned so a caller can compare its videoPath extra with
        // the stored media path.
        return shadowCamera.getResultIntent();
    }

    @Test
    public void registersProblemWithVideoAndPhoto() throws Exception {
        Intent video = register();
        // The expected values come from setUp's reason pick (P01), the seeded waybill (site name
        // and code 2001) and register()'s remark.
        Problem problem = db.findFirst(Selector.from(Problem.class));
        assertEquals("H2001000009", problem.getBillCode());
        assertEquals("外包装破损", problem.getProblemReasion());
        assertEquals("P01", problem.getColumn3());
        assertEquals("H上海浦东", problem.getSendSite());
        assertEquals("2001", problem.getSendSiteCode());
        assertEquals("纸箱压扁", problem.getRemark());
        // Media rows follow registration order: the video first (MP4, path equal to videoPath),
        // then the album photo (jpg), whose imgstr2 equals the problem's column4.
        List<WtjsmImgInfo> media = db.findAll(Selector.from(WtjsmImgInfo.class));
        assertEquals(2, media.size());
        assertEquals("MP4", media.get(0).getPicFormat());
        assertEquals(video.getStringExtra("videoPath"), media.get(0).getImgstr1());
        assertEquals("jpg", media.get(1).getPicFormat());
        assertTrue(media.get(1).getImgstr1().endsWith(".jpg"));
        assertEquals(problem.getColumn4(), media.get(1).getImgstr2());
        assertEquals(1, ((ListView) activity.findViewById(R.id.activity_wtjsm_listview)).getAdapter().getCount());
    }

    @Test
    public void uploadedProblemShowsAmongOwnRegistrationsWithItsVideo() throws Exception {
        // The action bar feature button starts the upload. The wait ends only when no Problem and
        // no WtjsmImgInfo row still has isupload 0.
        register();
        activity.findViewById(R.id.id_actionbar_theme1_feature).performClick();
        TestSupport.await("upload", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return db.findFirst(Selector.from(WtjsmImgInfo.class).where("isupload", "=", "0")) == null
                        && db.findFirst(Selector.from(Problem.class).where("isupload", "=", "0")) == null;
            }
        });
        // The first k8uploadProblemPic record on the server is the video: format MP4, with exactly
        // one URL.
        JSONObject video = server.store().uploaded("k8uploadProblemPic").get(0);
        assertEquals("MP4", video.getString("picFormat"));
        assertEquals(1, video.getJSONArray("picUrls").size());

        // Opened with queryTypeKey "1", the query screen is expected to list the one uploaded
        // registration once the server answers.
        WtjcxActivity registered = Robolectric.buildActivity(WtjcxActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WtjcxActivity.class).putExtra(WtjcxActivity.queryTypeKey, "1")).setup().get();
        final ListView list = ((PullToRefreshListView) registered.findViewById(R.id.list)).getRefreshableView();
        TestSupport.await("own registration", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Header views are subtracted so that only data rows are counted.
                return list.getAdapter().getCount() - list.getHeaderViewsCount() == 1;
            }
        });
        // Clicking the first data row starts the detail screen for a result. That screen is built
        // from the captured Intent.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        final WtjcxDetialActivity detail = Robolectric.buildActivity(WtjcxDetialActivity.class,
                shadowOf(registered).getNextStartedActivityForResult().intent).setup().get();
        // column4 of the stored Problem is the date the detail screen must show next to 张三.
        final String date = ((Problem) db.findFirst(Selector.from(Problem.class))).getColumn4();
        TestSupport.await("registrar and date", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestSupport.shows(detail.getWindow().getDecorView(), "张三") && TestSupport.shows(detail.getWindow().getDecorView(), date);
            }
        });
        ((TextView) detail.findViewById(R.id.id_wtjcx_detial_answer)).setText("自己回复");
        // Submitting a reply to a registration shown as one's own must be refused with the toast
        // below.
        detail.findViewById(R.id.id_wtjcx_detial_submit).performClick();
        assertEquals("不能回复自己登记的问题件！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusesBillWithoutSendSite() throws Exception {
        // Unlike H2001000009, this bill has no waybill seeded in setUp. pump(500) gives the lookup
        // time to finish before confirming.
        EventBus.getDefault().post("H1001000077");
        TestSupport.pump(500);
        activity.findViewById(R.id.view_confirm_btn_sure).performClick();
        assertEquals("请输入寄件网点", ShadowToast.getTextOfLatestToast());
        // A refused confirm leaves no Problem row behind.
        assertEquals(null, db.findFirst(Selector.from(Problem.class)));
    }
}

/*
 * Robolectric tests for the work tab of MainActivity, each against a fresh StubServer. They check
 * three things: which cells the two grids show for two employees, the upload icon changing once a
 * pending record is stored, and what the top-bar buttons and notify menu start. A group of tests
 * feeds scan results back through receiveResult and checks where each one goes: a bill number that
 * matches the synced code rules opens tracking, a login URL opens LoginScanActivity, and a bad
 * result raises a toast. Static helpers read the grid cells by tag and open the notify popup. They
 * always act on the Activity they are given.
 */
package cn.com.elmelor.kdy.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.com.elmelor.kdy.TestSupport;
import cn.com.elmelor.kdy.db.DbUtilsHelper;
import cn.com.elmelor.kdy.db.OptInfo;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.activity.LoginScanActivity;
import cn.com.elmelor.kdy.ui.activity.MainActivity;
import cn.com.elmelor.kdy.ui.activity.MberInquiryActivity;
import cn.com.elmelor.kdy.ui.activity.MipcaCaptureActivity;
import cn.com.elmelor.kdy.ui.activity.OrderHistoryActivity;
import cn.com.elmelor.kdy.ui.activity.OrderTrackActivity;
import cn.com.elmelor.kdy.ui.activity.UploadingDetailActivity;
import cn.com.elmelor.kdy.ui.activity.WtjsmActivity;
import com.melnodex.lib.ui.pulltorefresh.library.PullToRefreshListView;
import com.melnodex.lib.util.PrefsHelper;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WorkFragmentTest {

    /**
     * The application context, shared by the database and preference calls.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0).useAsProxy();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The names of a grid's cells; the padding cells carry none. */
    private static List<String> cells(Activity main, int grid) {
        // Collects the tags of the grid's direct children in layout order; children with a null
        // tag are skipped, but an empty-string tag is kept, which is why the expected lists
        // contain "" entries.
        List<String> names = new ArrayList<String>();
        ViewGroup table = main.findViewById(grid);
        for (int i = 0; i < table.getChildCount(); i++) {
            if (table.getChildAt(i).getTag() != null) {
                names.add(table.getChildAt(i).getTag().toString());
            }
        }
        return names;
    }

    private static View cell(Activity main, int grid, String name) {
        // findViewWithTag compares tags with equals and searches the grid's whole subtree.
        return ((ViewGroup) main.findViewById(grid)).findViewWithTag(name);
    }

    /** The open notify menu's list (a pull-to-refresh list: its header row comes first). */
    private static ListView menuItems(Activity main) {
        // Reads the latest popup shown in the application, so the notify menu must have been
        // opened just before.
        PopupWindow menu = shadowOf(main.getApplication()).getLatestPopupWindow();
        return ((PullToRefreshListView) menu.getContentView().findViewById(R.id.list)).getRefreshableView();
    }

    /** The notify menu's scan item: the capture screen asked for a result. */
    private static Intent scan(Activity main) {
        main.findViewById(R.id.id_actionbar_work_notify).performClick();
        // Row 0 is the pull-to-refresh header, so position 2 is the second menu entry;
        // performItemClick works with a null view.
        menuItems(main).performItemClick(null, 2, 0);
        // The capture screen is started for a result; the returned intent is what receiveResult
        // needs to route a result back.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    private static String started(Activity main) {
        // Takes and removes the next started intent; when nothing was started it is null and the
        // call fails.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void gridsShowTheSyncedRolesOfTheEmployeeType() {
        MainActivity main = TestSupport.login();
        // The title joins the site name and the employee name.
        assertEquals("H杭州西湖张三", TestSupport.text(main, R.id.id_actionbar_work_title));
        assertEquals(Arrays.asList("", "收件", "发件", "到件", "派件", "签收", "指定签收", "录单", "录单打印", "派件通知", "问题件查询",
                "称重稽查", "订单中心", "我的订单", "到派件", "二维码落单"), cells(main, R.id.id_work_process));
        assertEquals(Arrays.asList("揽件拍照", "破碎拍照", "证件拍照", "回执单拍照", "无面单拍照", "动态拍照", "散客收件"),
                cells(main, R.id.id_work_take));

        cell(main, R.id.id_work_process, "录单打印").performClick();
        // 录单打印 starts with startActivity, while 二维码落单 below uses startActivityForResult, so each
        // is read from a different queue.
        assertEquals(MberInquiryActivity.class.getName(), started(main));
        cell(main, R.id.id_work_process, "二维码落单").performClick();
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MipcaCaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The URL's bill parameter is empty, so no bill number can be taken from it and the toast
        // asks for a valid one.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "https://example.com/order?bill="));
        assertEquals("请扫描正确的单号", ShadowToast.getTextOfLatestToast());
    }

    /** The QR order scan's lookup fails after the Work tab has left the screen: nothing is shown and nothing breaks. */
    @Test
    public void aLookupFailingAfterTheTabHasGoneIsDropped() {
        MainActivity main = TestSupport.login();
        // Scan results are checked against the code rules, which the main screen syncs
        // asynchronously, so the test waits until the main-bill rule is stored.
        TestSupport.await("the code rules", () -> !PrefsHelper.getString(main, "code_guize_zhu").isEmpty());
        cell(main, R.id.id_work_process, "二维码落单").performClick();
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        // With the server gone, the lookup that the scan starts can only fail.
        server.stop();
        // Clears earlier toasts so the final count starts at zero.
        ShadowToast.reset();
        // H1001900001 is H followed by ten digits, matching the stored main-bill rule, so it
        // triggers a server lookup.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "H1001900001"));
        FragmentManager fragments = main.getSupportFragmentManager();
        // commitNow removes every WorkFragment at once, before the failed lookup can answer.
        for (Fragment fragment : fragments.getFragments()) {
            if (fragment instanceof WorkFragment) {
                fragments.beginTransaction().remove(fragment).commitNow();
            }
        }
        // Gives the failing lookup time to return.
        TestSupport.pump(500);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void aCoreSiteGetsTheHubItems() {
        // Employee 9001001 belongs to a different site type; its grids get the hub items and only
        // two photo cells.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.signIn("9001001", "123456")).setup().get();
        assertEquals(Arrays.asList("", "收件", "发件", "到件", "派件", "签收", "录单", "录单打印", "问题件查询", "称重稽查",
                "", "留仓件", "装拆袋", "装卸车", "解封车", "转件录入", "到件对比", "到派件", "二维码落单"), cells(main, R.id.id_work_process));
        assertEquals(Arrays.asList("破碎拍照", "动态拍照"), cells(main, R.id.id_work_take));
    }

    @Test
    public void theUploadIconTurnsOrangeWithPendingRecords() throws Exception {
        // The controller is kept so the activity can be paused and resumed later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, TestSupport.signIn()).setup();
        TextView upload = controller.get().findViewById(R.id.id_work_uploading);
        // Index 1 of getCompoundDrawables is the top drawable.
        assertEquals(R.mipmap.index_upload, shadowOf(upload.getCompoundDrawables()[1]).getCreatedFromResId());

        // A record with isupload "0" under the signed-in employee's name counts as pending.
        OptInfo row = new OptInfo();
        row.setId("pending-1");
        row.setBillCode("H1234567890");
        row.setScanMan(PrefsHelper.getString(context, "empname"));
        row.setIsupload("0");
        DbUtilsHelper.getDbUtils(context).save(row);
        // The icon changes only after a pause and resume, so the pending records are read again on
        // resume.
        controller.pause().resume();
        assertEquals(R.mipmap.index_upload_orange, shadowOf(upload.getCompoundDrawables()[1]).getCreatedFromResId());
    }

    @Test
    public void topBarOpensItsScreensAndTheScanGoesByTheCodeRules() {
        final MainActivity main = TestSupport.login();
        // Each button's intent is taken off the queue by started() before the next click.
        main.findViewById(R.id.id_actionbar_work_history).performClick();
        assertEquals(OrderHistoryActivity.class.getName(), started(main));
        main.findViewById(R.id.id_work_richscan).performClick();
        assertEquals(OrderTrackActivity.class.getName(), started(main));
        main.findViewById(R.id.id_work_fault).performClick();
        assertEquals(WtjsmActivity.class.getName(), started(main));
        main.findViewById(R.id.id_work_uploading).performClick();
        assertEquals(UploadingDetailActivity.class.getName(), started(main));

        main.findViewById(R.id.id_actionbar_work_notify).performClick();
        // Position 1 is the first entry after the header, which only shows a "not yet open" toast.
        menuItems(main).performItemClick(null, 1, 0);
        assertEquals("该功能暂未开放~", ShadowToast.getTextOfLatestToast());

        TestSupport.await("the code rules", () -> !PrefsHelper.getString(main, "code_guize_zhu").isEmpty());
        Intent scan = scan(main);
        assertEquals(MipcaCaptureActivity.class.getName(), scan.getComponent().getClassName());
        // A main-bill number opens tracking and is passed on as the "result" extra.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "H1234567890"));
        Intent track = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderTrackActivity.class.getName(), track.getComponent().getClassName());
        assertEquals("H1234567890", track.getStringExtra("result"));
        // A URL result is not a bill number; it opens LoginScanActivity with the URL as its extra.
        shadowOf(main).receiveResult(scan(main), Activity.RESULT_OK, new Intent().putExtra("result", "https://example.com/qr/login?k=1"));
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginScanActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra(LoginScanActivity.EXTRA_LOGIN_SCAN).startsWith("https://"));
    }
}

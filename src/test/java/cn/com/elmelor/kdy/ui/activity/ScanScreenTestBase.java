/*
 * Base for Robolectric tests of the scan screens. Before each test it starts the StubServer as
 * proxy, signs in, syncs, binds the upload service and subscribes itself to the default EventBus.
 * After each test it unsubscribes, takes down every activity opened through open, and stops the
 * server. A code reaches a screen in one of three ways: as a String event (scan), as typed text
 * plus a confirm tap, or as the result given for the capture activity (capture). Each of these
 * helpers drains the main looper before returning. scanFlow strings these steps into one shared
 * scenario and checks it against both the database table and the list.
 */
package cn.com.elmelor.kdy.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.com.elmelor.kdy.TestSupport;
import cn.com.elmelor.kdy.bean.SeriesScanBean;
import cn.com.elmelor.kdy.db.DbUtilsHelper;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.view.input.CustomEditText;
import com.lidroid.xutils.db.sqlite.Selector;
import stubserver.StubServer;

/** Signed-in, synced app with the server replacement; helpers to drive the scan screens. */
public abstract class ScanScreenTestBase {
    /**
     * Id of the bill-code field that enter, capture and scanFlow drive on every scan screen here.
     */
    static final int BILL = R.id.view_edittext_erweima;

    protected StubServer server;
    /**
     * Controllers of the activities opened through open, kept so tearDown can pause, stop and
     * destroy each one in the order they were opened.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Answers collected by onReply; scan clears it before each post, so only the answers to that
     * post are read.
     */
    private final List<String> replies = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Started first so the sign-in and sync calls below already go through the stub server.
        server = StubServer.start(0).useAsProxy();
        TestSupport.signIn();
        TestSupport.sync();
        TestSupport.bindUploadService();
        // Registered so onReply receives the screens' SeriesScanBean answers; the default bus
        // outlives the test, which is why tearDown must unregister this instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        for (ActivityController<?> c : screens) {
            // Finishes each screen's lifecycle while the server still runs, then the server is
            // stopped.
            c.pause().stop().destroy();
        }
        server.stop();
    }

    /** What the screens answer SeriesScanActivity. */
    @Subscribe
    public void onReply(SeriesScanBean bean) {
        // A bean with saveState 200 and numbers H1 is recorded as "200:H1".
        replies.add(bean.saveState + ":" + bean.numbers);
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, and the controller is kept
        // for teardown.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c.get();
    }

    static void idle() {
        // Runs the tasks queued on the main looper now, so work the screens posted there is done
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String toast() {
        // The latest toast stays the latest until another is shown, so a step that shows no toast
        // leaves the previous text here.
        return ShadowToast.getTextOfLatestToast();
    }

    static void enter(Activity a, int id, String text) {
        ((CustomEditText) a.findViewById(id)).setText(text);
    }

    static void confirm(Activity a) {
        a.findViewById(R.id.view_confirm_btn_sure).performClick();
        idle();
    }

    /** Posts a code as SeriesScanActivity does; returns the screen's answer ("200:code" / "500:code"). */
    String scan(String code) {
        // With several answers the last one wins; with none, e.g. when no open screen handles the
        // code, the result is null.
        replies.clear();
        EventBus.getDefault().post(code);
        idle();
        return replies.isEmpty() ? null : replies.get(replies.size() - 1);
    }

    /** Taps the field's scan icon and answers the MipcaCaptureActivity it starts with the code. */
    static void capture(Activity a, int fieldId, String code) {
        ((CustomEditText) a.findViewById(fieldId)).getImageView().performClick();
        // The icon tap must have started an activity for result; its intent is checked here and
        // reused below so the result matches that request.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MipcaCaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        // Answers RESULT_OK with the code under the "result" extra, then drains the looper so the
        // screen handles it.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("result", code));
        idle();
    }

    static <T> List<T> rows(Class<T> table, String scanType) throws Exception {
        List<T> list = DbUtilsHelper.getDbUtils(RuntimeEnvironment.getApplication())
                .findAll(Selector.from(table).where("scanType", "=", scanType));
        // findAll may give null when nothing matches, so callers always get a list they can size
        // or iterate.
        return list == null ? new ArrayList<T>() : list;
    }

    static View row(Activity a, int listId, int position) {
        ListView list = a.findViewById(listId);
        // Builds a fresh row view from the adapter with nothing to recycle, so it does not depend
        // on which rows the ListView has laid out.
        return list.getAdapter().getView(position, null, list);
    }

    /** The bill codes the table holds under scanType and the list shows (newest first) are these. */
    static void assertRows(Activity a, Class<?> table, String scanType, int listId, int textId, String... codes)
            throws Exception {
        // The stored codes are compared as a set, so the table's order and any repeats in it are
        // ignored.
        HashSet<String> stored = new HashSet<>();
        for (Object o : rows(table, scanType)) {
            // getBillCode is called by reflection so any table class with that getter can be
            // checked.
            stored.add((String) o.getClass().getMethod("getBillCode").invoke(o));
        }
        assertEquals(new HashSet<>(Arrays.asList(codes)), stored);
        ListAdapter adapter = ((ListView) a.findViewById(listId)).getAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            shown.add(((TextView) row(a, listId, i).findViewById(textId)).getText().toString());
        }
        // The list, unlike the table, must match in order, so callers pass the newest code first.
        assertEquals(Arrays.asList(codes), shown);
    }

    /**
     * A typed code, a scanned one (posted on the EventBus, or answered to the single scan the bill
     * field starts), a code off the code rule, a repeat of a pending record, then the newest row deleted.
     */
    void scanFlow(Activity a, Class<?> table, String scanType, int listId, int textId, int deleteId,
                  String typed, String scanned, boolean series, String badToast, Runnable before) throws Exception {
        // before runs ahead of every entry, so fields that a save may clear can be filled again.
        before.run();
        enter(a, BILL, typed);
        confirm(a);
        before.run();
        // The series path posts the scanned code, expecting 200, then the off-rule X1, expecting
        // 500; the other path answers the capture with the scanned code and then types X1.
        if (series) {
            assertEquals("200:" + scanned, scan(scanned));
            assertEquals("500:X1", scan("X1"));
        } else {
            capture(a, BILL, scanned);
            before.run();
            enter(a, BILL, "X1");
            confirm(a);
        }
        // Both paths end with the rejected X1, so the latest toast must be the screen's bad-code
        // message.
        assertEquals(badToast, toast());
        before.run();
        enter(a, BILL, typed);
        confirm(a);
        // The typed code was saved and is still pending, so entering it again must be refused with
        // no new row.
        assertTrue(toast().startsWith("当前操作重复"));
        // scanned was saved after typed, so it is the newest and comes first in the list.
        assertRows(a, table, scanType, listId, textId, scanned, typed);
        // Deleting list row 0 removes the scanned code from both the table and the list.
        row(a, listId, 0).findViewById(deleteId).performClick();
        idle();
        assertRows(a, table, scanType, listId, textId, typed);
    }
}

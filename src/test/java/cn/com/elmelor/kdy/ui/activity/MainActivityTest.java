/*
 * Checks the main screen with a fresh StubServer per test, covering the tabs, startup housekeeping
 * and logout. The tab tests cover which tab is visible after the site settings load or fail, and
 * switching fragments by tapping the tab buttons. shown returns the single visible fragment, so
 * assertions don't depend on the fragment manager's order. The tests seed preferences, the local
 * database and an image folder on external storage before building the activity, then inspect what
 * startup left behind.
 */
package cn.com.elmelor.kdy.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.com.elmelor.kdy.TestSupport;
import cn.com.elmelor.kdy.db.DbUtilsHelper;
import cn.com.elmelor.kdy.db.OptInfo;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.fragment.ParentFragment;
import cn.com.elmelor.kdy.ui.fragment.ServerFragment;
import cn.com.elmelor.kdy.ui.fragment.WorkFragment;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.melnodex.lib.util.DateUtils;
import com.melnodex.lib.util.PrefsHelper;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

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

    /**
     * Fragments that are added but hidden are skipped, so the result is the one on screen. It
     * returns null when none qualifies.
     */
    private static Fragment shown(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void showsTheOrderTabPerTheSiteSettingsAndSwitchesTabs() {
        final MainActivity main = TestSupport.login();
        // The site settings arrive after login, so the test waits until the "sutengludan" flag is
        // stored before checking the order tab.
        TestSupport.await("the site settings", () -> PrefsHelper.getBoolean(main, "sutengludan"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.id_main_order).getVisibility());
        assertTrue(shown(main) instanceof WorkFragment);

        main.findViewById(R.id.id_main_serve).performClick();
        // A short pump lets the fragment change run before the check.
        TestSupport.pump(50);
        assertTrue(shown(main) instanceof ServerFragment);
        main.findViewById(R.id.id_main_work).performClick();
        TestSupport.pump(50);
        assertTrue(shown(main) instanceof WorkFragment);
    }

    @Test
    public void hidesTheOrderTabWhenTheSettingsFail() {
        Intent intent = TestSupport.signIn();
        // "isSt" is set true first so the test can see the failed settings fetch clear it.
        PrefsHelper.put(context, "isSt", true);
        server.store().data().getJSONArray("sites").remove(0); // site 1001 has no settings any more
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The hidden tab is awaited because the settings request finishes only after setup
        // returns.
        TestSupport.await("the order tab hidden", () -> main.findViewById(R.id.id_main_order).getVisibility() == View.GONE);
        assertFalse(PrefsHelper.getBoolean(main, "isSt"));
        assertFalse(PrefsHelper.getBoolean(main, "sutengludan"));
    }

    @Test
    public void housekeepingDropsOldImagesAndOldUploadedRecords() throws Exception {
        Intent intent = TestSupport.signIn();
        // Housekeeping inspects this folder on external storage.
        File dir = new File(Environment.getExternalStorageDirectory(), "alongbang/image");
        dir.mkdirs();
        File old = new File(dir, "old.jpg");
        File recent = new File(dir, "recent.jpg");
        old.createNewFile();
        recent.createNewFile();
        // 31 days in milliseconds is 31*24*60*60*1000 = 2,678,400,000, which exceeds the int
        // range. The L keeps the product in long.
        old.setLastModified(System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000);
        DbUtils db = DbUtilsHelper.getDbUtils(context);
        // Forty days back at a fixed time, well past the age at which uploaded rows are dropped.
        String longAgo = DateUtils.getDateBefore(40) + " 10:00:00";
        // The three rows separate the two conditions. An uploaded old row (isupload "1") is
        // removed, a pending old row (isupload "0") is kept, and an uploaded row from today is
        // kept.
        db.save(record("sent-long-ago", "1", longAgo));
        db.save(record("pending-long-ago", "0", longAgo));
        db.save(record("sent-today", "1", DateUtils.getCurrentDate() + " 10:00:00"));

        // Only setup runs here, so the assertions right after it show that the cleanup finishes
        // during setup.
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertFalse(old.exists());
        assertTrue(recent.exists());
        assertEquals(null, row(db, "sent-long-ago"));
        assertNotNull(row(db, "pending-long-ago"));
        assertNotNull(row(db, "sent-today"));
    }

    /**
     * findFirst yields null when no row has the id, which is how the deleted row is detected.
     */
    private static OptInfo row(DbUtils db, String id) throws Exception {
        return db.findFirst(Selector.from(OptInfo.class).where("id", "=", id));
    }

    /**
     * Builds an unsaved row with a fixed bill code, where only the id, upload flag and upload time
     * vary.
     */
    private static OptInfo record(String id, String isupload, String uploadtime) {
        OptInfo row = new OptInfo();
        row.setId(id);
        row.setBillCode("H1234567890");
        row.setIsupload(isupload);
        row.setUploadtime(uploadtime);
        return row;
    }

    @Test
    public void logOutGoesBackToLoginWithThePasswordCleared() {
        MainActivity main = TestSupport.login();
        main.findViewById(R.id.id_main_person).performClick();
        TestSupport.pump(50);
        assertTrue(shown(main) instanceof ParentFragment);
        main.findViewById(R.id.id_personal_center_exit).performClick();
        // Tapping exit only opens a confirmation, and logout happens on its positive button.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要退出当前账号吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.pump(50);

        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flags must be exactly FLAG_ACTIVITY_CLEAR_TOP, with no other flag set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, login.getFlags());
        assertTrue(main.isFinishing());
        // The stored password becomes "" while the username survives.
        assertEquals("", PrefsHelper.getString(context, "userpass"));
        assertEquals(TestSupport.USER, PrefsHelper.getString(context, "username"));
        // JPush's own preferences must mark push as stopped after logout.
        assertTrue(context.getSharedPreferences("cn.jpush.android", 0).getBoolean("push_stopped", false));
    }
}

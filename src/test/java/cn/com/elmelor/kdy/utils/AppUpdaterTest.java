/*
 * Robolectric tests of the update check that LoginActivity runs on start and again when its
 * version text is tapped. Each test has a fresh StubServer and granted permissions. Some tests
 * change the stub's appVersion JSON before the activity is built, so that the first check already
 * sees the change. The dialog is found through ShadowDialog, and awaitDialog waits for it because
 * the check is asynchronous.
 */
package cn.com.elmelor.kdy.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.elmelor.kdy.TestSupport;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.activity.LoginActivity;
import com.melnodex.lib.util.DateUtils;
import com.melnodex.lib.util.PrefsHelper;
import stubserver.StubServer;

/** The update check that the login screen makes on start and on a tap on its version text. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0).useAsProxy();
        // Permissions are granted before the activity starts, since the login screen needs them.
        TestSupport.grantPermissions();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static Dialog awaitDialog() {
        // Both conditions are needed: a dialog that already exists but has been dismissed must not
        // count.
        TestSupport.await("the update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aNewerVersionOffersItsDownloadUntilCancelledForTheDay() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Dialog dialog = awaitDialog();
        // The content text is the stub's update notes.
        assertEquals("1. 新增动态拍照\n2. 修复已知问题", ((android.widget.TextView) dialog.findViewById(R.id.umeng_update_content)).getText().toString());
        dialog.findViewById(R.id.umeng_update_id_ok).performClick();
        // OK hands the APK URL to a generic ACTION_VIEW intent.
        Intent view = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://version.cdnhost.example/apk/kdy-2.1.0.apk", view.getDataString());

        dialog.findViewById(R.id.umeng_update_id_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancelling stores today's date; a later start on the same date skips the dialog.
        assertEquals(DateUtils.getCurrentDate(), PrefsHelper.getString(login, "update_cancle_date"));
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.pump(500);
        // No new dialog appeared, so the latest dialog is still the one cancelled above.
        assertSame("no dialog on a start the same day", dialog, ShadowDialog.getLatestDialog());
        again.findViewById(R.id.act_login_txt_edition).performClick();
        // A tap on the version text checks again despite the cancel date and shows a new dialog
        // object.
        assertFalse(dialog == awaitDialog());
    }

    @Test
    public void aForcedUpdateHasNoCancel() {
        // Set before the activity is built so the check on start already sees a forced update.
        server.store().data().getJSONObject("appVersion").put("isforceupdate", true);
        Robolectric.buildActivity(LoginActivity.class).setup();
        Dialog dialog = awaitDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.umeng_update_id_cancel).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void theCurrentVersionIsToldOnlyWhenAsked() {
        // With versioncode "1" the server version counts as not newer, per the assertions below.
        server.store().data().getJSONObject("appVersion").put("versioncode", "1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.pump(500);
        // The check on start shows no dialog at all when the app is current.
        assertEquals(null, ShadowDialog.getLatestDialog());
        login.findViewById(R.id.act_login_txt_edition).performClick();
        TestSupport.await("the answer", () -> "当前版本已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }
}

/*
 * Tests push handling: the alias and settings that MainActivity registers when it starts, the
 * notification broadcasts that JPushReceiver takes, and JPushDialogActivity's two buttons. A fresh
 * StubServer runs for each test. deliver stands in for the JPush service's broadcast, and
 * TestSupport provides the sign-in and the screen hand-over.
 */
package cn.com.elmelor.kdy.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.com.elmelor.kdy.TestSupport;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.activity.JPushDialogActivity;
import cn.com.elmelor.kdy.ui.activity.MainActivity;
import cn.com.elmelor.kdy.ui.activity.MyOrderActivity;
import cn.com.elmelor.kdy.ui.fragment.OrderFragment;
import cn.jpush.android.api.JPushInterface;
import stubserver.StubServer;

/** Push: registration at MainActivity's start, the pushes JPushReceiver takes, the push dialog. */
@RunWith(RobolectricTestRunner.class)
public class JPushTest {

    private StubServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0).useAsProxy();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A push as the JPush service broadcasts it to the app. */
    private void deliver(String action) {
        // The broadcast carries the package name as category and is limited to this package, with
        // notification id 7 as an extra.
        app.sendBroadcast(new Intent(action).addCategory(app.getPackageName()).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7));
        // Idling runs the receiver, so its effects can be checked as soon as deliver returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainRegistersAliasAndResumesPush() {
        // Push is stopped first, so the last assertion shows that MainActivity's start resumes it.
        JPushInterface.stopPush(app); // as logging out leaves it
        TestSupport.login();
        // Gives the push registration, made after the screen comes up, 100 ms to store its
        // settings.
        TestSupport.pump(100);
        SharedPreferences push = app.getSharedPreferences("cn.jpush.android", Context.MODE_PRIVATE);
        // Each default is the opposite of the expected value, so a missing key fails the test: the
        // alias must be TestSupport's user and the stored notification number 3.
        assertEquals("1001001", push.getString("alias", null));
        assertEquals(3, push.getInt("latest_notification_number", 0));
        assertFalse(push.getBoolean("push_stopped", true));
    }

    @Test
    public void notificationRingsAndOpensOrders() {
        final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Every media source reports 500 ms of length and no preparation delay, so the player that
        // the receiver creates can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(500, 0);
            }
        });
        // Records each player's shadow as it is created; get(0) below is the first one.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        deliver(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // A received notification only plays a sound; it starts no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        deliver(JPushInterface.ACTION_NOTIFICATION_OPENED);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MyOrderActivity.class.getName(), opened.getComponent().getClassName());
        // Opening starts MyOrderActivity from the application context, which needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        TestSupport.signIn();
        // The started intent is built into a real screen after a sign-in; the test checks only
        // that it sets up without error.
        Robolectric.buildActivity(MyOrderActivity.class, opened).setup();
    }

    @Test
    public void dialogOpensOrderTab() {
        TestSupport.signIn();
        JPushDialogActivity dismissed = Robolectric.buildActivity(JPushDialogActivity.class).setup().get();
        // Cancel closes the dialog without starting anything.
        dismissed.findViewById(R.id.umeng_update_id_cancel).performClick();
        assertTrue(dismissed.isFinishing());
        assertNull(shadowOf(dismissed).getNextStartedActivity());

        JPushDialogActivity dialog = Robolectric.buildActivity(JPushDialogActivity.class).setup().get();
        dialog.findViewById(R.id.umeng_update_id_ok).performClick();
        // next asserts that OK started MainActivity and builds it from that intent.
        MainActivity main = TestSupport.next(dialog, MainActivity.class).get();
        assertTrue(dialog.isFinishing());
        // The main screen opens on the order tab: its radio button is checked, and the order
        // fragment got flag 1 and is visible.
        assertTrue(((RadioButton) main.findViewById(R.id.id_main_order)).isChecked());
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderFragment) {
                assertEquals(1, f.getArguments().getInt("flag"));
                assertTrue(f.isVisible());
                return;
            }
        }
        // Reached only when MainActivity holds no OrderFragment.
        throw new AssertionError("no order tab");
    }
}

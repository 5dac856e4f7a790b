/*
 * Tests the splash screen: its countdown leads to login, tapping the launch picture opens the
 * picture's link page and holds the countdown until that page answers, and after the server stops
 * a cached picture is shown. splashWithPictures rebuilds the splash until one is still open once
 * the launch pictures are stored in preferences. The stub server is started and stopped around
 * each test.
 */
package cn.com.elmelor.kdy.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.com.elmelor.kdy.TestSupport;
import cn.com.elmelor.kdy.huisen.R;
import com.melnodex.lib.util.PrefsObjectStore;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0).useAsProxy();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void launcherCountsDownIntoLogin() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher is resolved from the package's launch intent, so the test also checks that
        // the manifest's launcher is LaunchActivity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launch);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        Activity splash = controller.get();
        assertTrue(splash instanceof LaunchActivity);

        // The countdown runs on a java.util.Timer: six ticks of 500 ms, delivered to the main looper.
        Intent next = null;
        // Six ticks of 500 ms take about 3 s, so 8 s leaves margin; the loop sleeps in real time
        // because the timer runs on its own thread, then idles the main looper so that posted
        // ticks run.
        long end = System.currentTimeMillis() + 8000;
        while (next == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("the countdown opened nothing", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Starting login also finishes the splash.
        assertTrue(splash.isFinishing());
    }

    /** A splash whose launch pictures came before its countdown ended (the first screen of a test JVM is slow to build). */
    private static LaunchActivity splashWithPictures() {
        while (true) {
            // The store is cleared on every attempt, so the await below waits for a fresh download
            // of launch_image rather than an earlier copy.
            new PrefsObjectStore(RuntimeEnvironment.getApplication()).clear2();
            LaunchActivity splash = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            TestSupport.await("the launch pictures", () -> new PrefsObjectStore(splash).getObject("launch_image", List.class) != null);
            // If the countdown ended while the pictures loaded, the splash is already finishing
            // and another one is built.
            if (!splash.isFinishing()) {
                return splash;
            }
        }
    }

    @Test
    public void tappingTheImageOpensItsLinkAndTheCountdownGoesOnAfter() {
        final LaunchActivity splash = splashWithPictures();
        splash.findViewById(R.id.id_launch_iv).performClick();
        // The link page is started for a result, with the picture's URL under "imagesLink".
        Intent link = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(LaunchLinkActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("http://static.cdnhost.example/approot/lbps/guanyuwomen.html", link.getStringExtra("imagesLink"));
        LaunchLinkActivity page = Robolectric.buildActivity(LaunchLinkActivity.class, link).setup().get();
        assertEquals("春季寄件优惠", TestSupport.text(page, R.id.id_actionbar_theme1_title));
        page.findViewById(R.id.id_actionbar_theme1_break).performClick();
        // The back button on the link page sets result code 200.
        assertEquals(200, shadowOf(page).getResultCode());

        // 3500 ms is longer than the whole countdown, so a splash still open afterwards shows that
        // the countdown was held.
        TestSupport.pump(3500);
        assertFalse("the countdown went on while the link was open", splash.isFinishing());
        // Delivering the 200 result lets the countdown resume and end in login.
        shadowOf(splash).receiveResult(link, 200, null);
        TestSupport.await("login after the link", () -> splash.isFinishing());
    }

    @Test
    public void showsTheCachedImageWhenTheServerFails() {
        // Called only to leave pictures in the store; stopping the server then makes the next
        // splash fall back to that cache.
        splashWithPictures();
        server.stop();
        final ImageView image = Robolectric.buildActivity(LaunchActivity.class).setup().get().findViewById(R.id.id_launch_iv);
        // Legacy graphics: a decoded bitmap is described by the file it came from.
        TestSupport.await("the cached image", () -> image.getDrawable() instanceof BitmapDrawable
                && String.valueOf(shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getDescription()).contains("launch_spring.png"));
    }
}

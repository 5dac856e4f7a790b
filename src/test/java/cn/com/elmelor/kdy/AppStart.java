/*
 * Drives the app from its launcher screen through login to the main screen against StubServer,
 * printing each screen's visible texts along the way. TestSupport's await and next handle the
 * waiting and the hand-over from one screen to the next. The test passes if the work tab lists 收件.
 */
package cn.com.elmelor.kdy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.activity.LoginActivity;
import cn.com.elmelor.kdy.ui.activity.MainActivity;
import stubserver.StubServer;

/** Starts the app as a user would, against the server replacement, and prints what each screen shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Started before any screen exists, so their requests find it; the finally block stops it
        // even when an assertion fails.
        StubServer server = StubServer.start(0).useAsProxy();
        try {
            Context app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The class comes from the launch intent by name, so the test follows whichever
            // activity the manifest marks as launcher; setup runs create, start and resume.
            final Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class), launch).setup().get();
            show(splash);
            TestSupport.await("the countdown", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return splash.isFinishing();
                }
            });
            TestSupport.grantPermissions();
            // next asserts that the splash started LoginActivity and builds that screen from the
            // same intent.
            final LoginActivity login = TestSupport.next(splash, LoginActivity.class).get();
            show(login);
            ((TextView) login.findViewById(R.id.act_login_edt_username)).setText(TestSupport.USER);
            ((TextView) login.findViewById(R.id.act_login_edt_userpass)).setText(TestSupport.PASSWORD);
            login.findViewById(R.id.act_login_btn_loging).performClick();
            // Login counts as done when the screen finishes; the next call then insists that it
            // started MainActivity.
            TestSupport.await("login", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return login.isFinishing();
                }
            });
            MainActivity main = TestSupport.next(login, MainActivity.class).get();
            // Half a second for the main screen's first requests and timers before its texts are
            // read.
            TestSupport.pump(500);
            show(main);
            List<String> process = texts(main.findViewById(R.id.id_work_process));
            System.out.println("Work tab grids: " + process + " " + texts(main.findViewById(R.id.id_work_take)));
            // Some visible TextView under id_work_process must read exactly 收件; id_work_take is
            // only printed.
            assertTrue(process.contains("收件"));
        } finally {
            server.stop();
        }
    }

    private static void show(Activity activity) {
        System.out.println(activity.getClass().getSimpleName() + ": " + texts(activity.getWindow().getDecorView()));
    }

    /** The texts of the visible TextViews under the view. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        // An invisible or gone view adds nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Empty texts are skipped; buttons count, being TextViews, and a parent's text comes
        // before its children's.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}

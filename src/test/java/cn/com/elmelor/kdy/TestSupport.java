/*
 * Helpers for the Robolectric tests, which run the app's screens against the server replacement.
 * await is the core: it idles the main looper in rounds until a condition holds, and pump, signIn,
 * sync, receive and the rest wait through it. signIn and login repeat the user's path through
 * LoginActivity. sync, receive and dispose put data in place through the app's own code or over
 * HTTP. The pick, shows, text and pickPhoto helpers reach into views, popups and activity results
 * the way a user would.
 */
package cn.com.elmelor.kdy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.db.DbUtilsHelper;
import cn.com.elmelor.kdy.db.EmpInfo;
import cn.com.elmelor.kdy.db.SiteInfo;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.service.MyService;
import cn.com.elmelor.kdy.ui.activity.SjsmActivity;
import cn.com.elmelor.kdy.ui.view.input.CustomEditText;
import cn.com.elmelor.kdy.utils.DataSyncUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.melnodex.lib.util.DateUtils;
import com.melnodex.lib.util.PrefsHelper;
import cn.com.elmelor.kdy.ui.activity.LoginActivity;
import cn.com.elmelor.kdy.ui.activity.MainActivity;
import cn.com.elmelor.kdy.ui.view.input.CustomEditText;
import com.melnodex.lib.ui.pulltorefresh.library.PullToRefreshListView;

/** Test helpers: waiting on the app's background requests, and logging in through the real screens. */
public final class TestSupport {

    /** The server replacement's users (stubs/stubserver/data.json). */
    public static final String USER = "1001001";
    public static final String PASSWORD = "123456";

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds, letting background threads answer meanwhile. */
    public static void await(String what, Callable<Boolean> condition) {
        // Each call has 15 seconds in total, counted from its start.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                // Idling runs every posted main-thread task, such as callbacks that background
                // threads have queued, before the condition is asked.
                shadowOf(Looper.getMainLooper()).idle();
                // The condition is checked before the deadline, so a condition that is already
                // true passes even when the time is up.
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    // fail throws an AssertionError, an Error that the catch below does not take,
                    // so the time-out message reaches the test unchanged.
                    fail("timed out waiting for " + what);
                }
                // The short sleep gives background threads a chance to answer between rounds.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Exceptions thrown by the condition, or an interrupted sleep, end the wait as a test
            // failure.
            throw new AssertionError(e);
        }
    }

    /** Lets pending requests and timers run for a while. */
    public static void pump(long millis) {
        // The pause runs through await's 15-second limit, so millis above 15000 fails as a
        // time-out.
        final long end = System.currentTimeMillis() + millis;
        await("time", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() >= end;
            }
        });
    }

    /** The activity that the given one started next, built and shown. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
        // Takes a start request that from recorded; none at all fails with the expected class's
        // name.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(expected.getSimpleName() + " was not started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the returned screen is already on display.
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** A new app process has a new EventBus; the static one would keep screens of earlier tests subscribed. */
    public static void freshEventBus() {
        try {
            // Clearing the static field makes EventBus.getDefault build a new bus on its next
            // call.
            java.lang.reflect.Field field = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void grantPermissions() {
        // Granted on the application, so runtime permission checks pass without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Logs in through LoginActivity against the server replacement; returns the Intent it sent to MainActivity. */
    public static Intent signIn(String user, String password) {
        // The bus is reset before any screen is built, so the new screens subscribe to the new
        // bus.
        freshEventBus();
        grantPermissions();
        // The update offer was declined earlier today (AppUpdaterTest covers it): no dialog pops over the screens.
        PrefsHelper.put(RuntimeEnvironment.getApplication(), "update_cancle_date", DateUtils.getCurrentDate());
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.act_login_edt_username)).setText(user);
        ((TextView) login.findViewById(R.id.act_login_edt_userpass)).setText(password);
        login.findViewById(R.id.act_login_btn_loging).performClick();
        // The login screen finishes after its sign-in is done; await fails if that takes more than
        // 15 seconds.
        await("login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        // Only the Intent is returned, not a built MainActivity, so callers can build the main
        // screen themselves or skip it and keep only the signed-in state.
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertNotNull("MainActivity was not started", intent);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static Intent signIn() {
        return signIn(USER, PASSWORD);
    }

    /** Logs in and opens MainActivity. */
    public static MainActivity login() {
        return Robolectric.buildActivity(MainActivity.class, signIn()).setup().get();
    }

    /** The app's reference-data sync (sites, employees, transport types, code rules...), waited for. */
    public static void sync() {
        final Context context = RuntimeEnvironment.getApplication();
        DataSyncUtils.startSync(context);
        await("reference data", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Each code rule needs a non-empty stored value under code_guize_ plus its name
                // before the sync counts as done.
                for (String rule : new String[] {"zhu", "zi", "hui", "dai", "feng_che", "plate_car", "customer_name"}) {
                    if (PrefsHelper.getString(context, "code_guize_" + rule).isEmpty()) {
                        return false;
                    }
                }
                DbUtils db = DbUtilsHelper.getDbUtils(context);
                for (String table : new String[] {"DDPPS_SITE_INFO", "DDPPS_EMP_INFO", "BS_DDPS_MOT", "LCJ_TYPE_INFO",
                        "COMPANY_INFO", "BS_DDPS_POT"}) {
                    // Each table needs at least one row. try-with-resources closes each cursor,
                    // and a query on a table not created yet throws, which here means not ready.
                    try (Cursor rows = db.execQuery("select count(*) from " + table)) {
                        if (!rows.moveToFirst() || rows.getInt(0) == 0) {
                            return false;
                        }
                    } catch (Exception notYetCreated) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /** Lets the screens' bindService(MyService) reach a real MyService, as on a device. */
    public static void bindUploadService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MyService.class);
        // Builds a real MyService and registers its binder for this intent, so a later bindService
        // with an equal intent receives it. Call this before the screen that binds is built.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, MyService.class),
                Robolectric.buildService(MyService.class, intent).create().get().onBind(intent));
    }

    /** Types a name into a field watched by SuggestWatcher and taps that name in the suggestion popup. */
    public static void pick(Activity activity, int fieldId, String name) {
        CustomEditText field = activity.findViewById(fieldId);
        field.getEditText().requestFocus();
        field.getEditText().setText(name);
        // Idling lets the text watcher react and open its suggestion window before the windows are
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        // Every window the activity's window manager holds is searched, since the suggestions live
        // in a popup window of their own.
        for (View root : windows.getViews()) {
            ListView list = root.findViewById(android.R.id.list);
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                // Each row is built afresh from the adapter; a row matches only when its name
                // TextView equals name exactly.
                View row = list.getAdapter().getView(i, null, list);
                TextView text = row.findViewById(R.id.id_item_custom_filter_name);
                if (text != null && name.equals(text.getText().toString())) {
                    row.performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        // Reached only when no window held a list row with that name.
        fail("no suggestion " + name);
    }

    /** 收件 records typed into SjsmActivity (collector 钱七 from the suggestions); with upload, its 上传 button sends them. */
    public static void receive(boolean upload, String... codes) {
        // Bound first, so SjsmActivity's bindService reaches MyService when setup runs.
        bindUploadService();
        ActivityController<SjsmActivity> screen = Robolectric.buildActivity(SjsmActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SjsmActivity.class)).setup();
        final SjsmActivity sjsm = screen.get();
        pick(sjsm, R.id.activity_sjsm_cust_person, "钱七");
        for (String code : codes) {
            ((CustomEditText) sjsm.findViewById(R.id.view_edittext_erweima)).setText(code);
            sjsm.findViewById(R.id.view_confirm_btn_sure).performClick();
        }
        if (upload) {
            sjsm.findViewById(R.id.id_actionbar_theme1_feature).performClick();
            // The wait ends once the action bar button reads 上传 after a looper round.
            await("upload", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return "上传".equals(text(sjsm, R.id.id_actionbar_theme1_feature));
                }
            });
        }
        // The screen runs through pause, stop and destroy before the caller goes on.
        screen.pause().stop().destroy();
    }

    /** Whether a TextView under root shows the text. */
    public static boolean shows(View root, String text) {
        // A TextView is compared in full; unlike AppStart's texts walk, visibility is not checked,
        // so hidden views count.
        if (root instanceof TextView) {
            return text.equals(((TextView) root).getText().toString());
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (shows(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The text of a TextView found by id. */
    public static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        // A view that is not a TextView ends in a ClassCastException.
        return ((TextView) view).getText().toString();
    }

    /** Taps 从相册选择 in the photo popup just shown and answers as the gallery: a JPEG file picked. */
    public static void pickPhoto(Activity activity) throws Exception {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.pop_phone_dialog_photo).performClick();
        // Takes the startActivityForResult call that the tap made; it must be a pick action.
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // An 800 by 600 green image, saved as JPEG at quality 90 to a temporary file, stands as
        // the chosen photo.
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        File file = File.createTempFile("gallery", ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Delivers RESULT_OK with the file's Uri as data to the activity's result handling, as the
        // gallery would.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Types into a suggestion field (focused) and taps the suggestion named name in its popup list. */
    public static void pick(CustomEditText field, String typed, String name) {
        field.getEditText().requestFocus();
        field.getEditText().setText(typed);
        // pump instead of a single idle, so a suggestion lookup that answers from a background
        // thread has 100 ms.
        pump(100);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no suggestions for " + typed, popup);
        // The popup's list sits inside a PullToRefreshListView; its inner ListView holds the
        // adapter.
        ListView list = ((PullToRefreshListView) popup.getContentView().findViewById(R.id.list)).getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // Unlike the other pick, this matches on the adapter item's string form containing
            // name, so typed can be a prefix and the first matching row wins.
            if (row != null && adapter.getItem(i) != null && String.valueOf(adapter.getItem(i)).contains(name)) {
                row.performClick();
                return;
            }
        }
        fail("no suggestion " + name);
    }

    /** Sends a request to the dispose server as another device would (e.g. another site's uploads); returns the reply. */
    public static String dispose(String methodId, String data) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(ApiUrls.oddppsDisposeUrl).openConnection();
            // With output enabled, HttpURLConnection sends the request as a POST.
            c.setDoOutput(true);
            OutputStream out = c.getOutputStream();
            // Only data is URL-encoded; methodId goes into the form body as given.
            out.write(("methodId=" + methodId + "&data=" + URLEncoder.encode(data, "UTF-8")).getBytes("UTF-8"));
            out.close();
            // The \A delimiter makes the whole reply one token; an empty reply makes next throw,
            // which ends up as an AssertionError.
            return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

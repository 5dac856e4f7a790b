/*
 * Covers the 我的 tab of MainActivity and the screens it opens, against a StubServer proxy started
 * before and stopped after each test. openTab() logs in on its first call and on later calls
 * builds a fresh MainActivity, then selects the tab. Both openTab() and click() idle the main
 * looper 100 ms after acting, so posted UI work runs before asserts. The tests check the profile
 * and avatar upload, the manual sync's lock and its refusal without network, the business card's
 * QR code, saved file and share Intent, settings persisted and read back, and the web pages opened
 * from settings.
 */
package cn.com.elmelor.kdy.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.melnodex.lib.util.PrefsHelper;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.elmelor.kdy.TestSupport;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.db.DbUtilsHelper;
import cn.com.elmelor.kdy.db.SiteInfo;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.activity.LoginActivity;
import cn.com.elmelor.kdy.ui.activity.MainActivity;
import cn.com.elmelor.kdy.ui.activity.MineCardActivity;
import cn.com.elmelor.kdy.ui.activity.SettingActivity;
import cn.com.elmelor.kdy.ui.activity.WebActivity;
import stubserver.StubServer;

/** 我的: the profile and avatar, the manual data sync, 我的名片 and 设置. */
@RunWith(RobolectricTestRunner.class)
public class ParentFragmentTest {

    private StubServer server;
    private MainActivity main;
    /**
     * Application context used to read prefs, system services and string resources written or
     * shown by the activities.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0).useAsProxy();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The 我的 tab of a MainActivity (logged in by the first call). */
    private void openTab() {
        // main stays null until the first call, so only that call logs in. Later calls build a new
        // MainActivity without logging in again.
        main = main == null ? TestSupport.login() : Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.id_main_person).performClick();
        // lets the tab's first frame (and the loading dialog's) be drawn
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Polls until the latest toast equals text, for toasts raised after asynchronous work such as
     * the avatar upload.
     */
    private static void awaitToast(final String text) {
        TestSupport.await(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void showsProfileAndUploadsAvatar() {
        openTab();
        // The profile lines join site and name, then employee code and phone, with 丨 between.
        assertEquals("H杭州西湖 丨 张三", TestSupport.text(main, R.id.id_personal_center_nick));
        assertEquals("001 丨 13900001001", TestSupport.text(main, R.id.id_personal_center_phone));

        // 头像 → 相册; the gallery answers with a picture
        click(R.id.id_personal_center_head);
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        picker.getContentView().findViewById(R.id.pop_phone_dialog_photo).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A content URI answers the ACTION_PICK request as a gallery would. The upload counts as
        // done when its toast appears.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        awaitToast("头像已上传");
        String url = server.store().data().getJSONArray("users").getJSONObject(0).getString("usrHeadPortrait");
        assertTrue(server.store().file(url.replaceFirst("^http://", "").replaceFirst(":\\d+/", "/")).length > 0);

        // opened again, the tab fetches the avatar's address and keeps it
        openTab();
        // The second openTab fetches the address asynchronously, so the pref is polled until
        // non-empty before it is compared with the uploaded URL.
        TestSupport.await("avatar fetched", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !PrefsHelper.getString(app, "usrHeadPortrait").isEmpty();
            }
        });
        assertEquals(url, PrefsHelper.getString(app, "usrHeadPortrait"));
    }

    @Test
    public void manualSyncIsLockedForTenSeconds() throws Exception {
        openTab();
        final DbUtils db = DbUtilsHelper.getDbUtils(app);
        // The start-up sync fills SiteInfo. Waiting for it and then deleting every row means any
        // SiteInfo found later came from the manual sync.
        TestSupport.await("the start's sync", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return db.findFirst(Selector.from(SiteInfo.class)) != null;
            }
        });
        db.deleteAll(SiteInfo.class);
        click(R.id.id_setting_update_data);
        // While syncing, the button's label changes from 数据更新 to the running text.
        assertEquals("正在更新数据...", TestSupport.text(main, R.id.id_setting_update_data));
        TestSupport.await("sites", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return db.findFirst(Selector.from(SiteInfo.class)) != null;
            }
        });
        click(R.id.id_setting_update_data);
        // A second click during the lock only toasts; the label returns to 数据更新 once the lock
        // ends.
        assertEquals("正在更新数据,请稍候", ShadowToast.getTextOfLatestToast());
        TestSupport.await("the lock to end", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "数据更新".equals(TestSupport.text(main, R.id.id_setting_update_data));
            }
        });
    }

    @Test
    public void syncWithoutNetworkIsRefused() {
        openTab();
        // Every network the ConnectivityManager lists is marked DISCONNECTED so the sync sees no
        // connection.
        for (NetworkInfo network : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        click(R.id.id_setting_update_data);
        assertEquals(app.getString(R.string.link_network_failure), ShadowToast.getTextOfLatestToast());
        assertEquals("数据更新", TestSupport.text(main, R.id.id_setting_update_data));
        // After 1.5 s a second click gets the same refusal, and the label never changed, so no
        // lock was started.
        TestSupport.pump(1500);
        click(R.id.id_setting_update_data);
        assertEquals(app.getString(R.string.link_network_failure), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void businessCardIsSavedAndShared() throws Exception {
        // External storage is marked mounted so the card can be saved under DCIM/Camera. NATIVE
        // graphics mode gives the QR bitmap real pixels to decode.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        openTab();
        click(R.id.mine_card);
        MineCardActivity card = TestSupport.next(main, MineCardActivity.class).get();
        assertEquals("姓名： 张三", TestSupport.text(card, R.id.name));
        Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.er_wei_ma)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // The ARGB pixels go through zxing's luminance source and binarizer. The decoded text must
        // be mailingH5Url followed by 1001001.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals(ApiUrls.mailingH5Url + "1001001", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());

        card.findViewById(R.id.down).performClick();
        // The file is named after the employee, and the share Intent must stream this same file's
        // URI.
        File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/张三.png");
        assertTrue(saved.length() > 0);
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());

        card.findViewById(R.id.share).performClick();
        Intent share = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(saved), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void settingsAreKeptAndReadBack() {
        openTab();
        click(R.id.id_personal_center_setting);
        SettingActivity settings = TestSupport.next(main, SettingActivity.class).get();
        // Each switch click toggles one setting, two of them with a toast. After spinner position
        // 2 and 1.5 s of idling, updatetime reads 15.
        settings.findViewById(R.id.id_setting_push_switch).performClick();
        assertEquals("关闭推送", ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.id_setting_wifi_switch).performClick();
        settings.findViewById(R.id.id_setting_record_pwd).performClick();
        assertEquals("取消记住密码", ShadowToast.getTextOfLatestToast());
        ((Spinner) settings.findViewById(R.id.id_setting_theme3_spinner)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        // the push service stopped; MyService's interval and Wi-Fi rule; the login screen no longer fills the password
        assertTrue(app.getSharedPreferences("cn.jpush.android", Context.MODE_PRIVATE).getBoolean("push_stopped", false));
        assertEquals(15, PrefsHelper.getInt(app, "updatetime"));
        assertTrue(PrefsHelper.getBoolean(app, "wifiswitch"));
        assertEquals("", TestSupport.text(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.act_login_edt_userpass));
        // Reopening settings from the tab must read the stored values back into the switches and
        // spinner.
        click(R.id.id_personal_center_setting);
        SettingActivity again = TestSupport.next(main, SettingActivity.class).get();
        assertFalse(((SwitchCompat) again.findViewById(R.id.id_setting_push_switch)).isChecked());
        assertTrue(((SwitchCompat) again.findViewById(R.id.id_setting_wifi_switch)).isChecked());
        assertFalse(((SwitchCompat) again.findViewById(R.id.id_setting_record_pwd)).isChecked());
        assertEquals(2, ((Spinner) again.findViewById(R.id.id_setting_theme3_spinner)).getSelectedItemPosition());
    }

    @Test
    public void feedbackAndAboutPages() {
        // Only sign-in is needed, because SettingActivity is built directly rather than through
        // the tab.
        TestSupport.signIn();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.id_setting_suggestion).performClick();
        WebActivity feedback = TestSupport.next(settings, WebActivity.class).get();
        // Only the prefix up to imei= is checked, carrying the employee code 001 and the site
        // name.
        assertTrue(shadowOf((WebView) feedback.findViewById(R.id.act_web_webvview)).getLastLoadedUrl()
                .startsWith("http://feedback.express-portal.example?empCode=001&siteName=H杭州西湖&imei="));
        settings.findViewById(R.id.id_setting_thereof).performClick();
        WebActivity about = TestSupport.next(settings, WebActivity.class).get();
        assertEquals(ApiUrls.aboutUsHtmlUrl, shadowOf((WebView) about.findViewById(R.id.act_web_webvview)).getLastLoadedUrl());
    }
}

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
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SwitchCompat;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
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
import cn.com.elmelor.kdy.ui.activity.MineCardActivity;
import cn.com.elmelor.kdy.ui.activity.SettingActivity;
import cn.com.elmelor.kdy.ui.activity.WebActivity;
import stubserver.StubServer;

/** 我的: the profile and avatar, the manual data sync, 我的名片 and 设置. */
@RunWith(RobolectricTestRunner.class)
public class ParentFragmentTest {

    private StubServer server;
    private FragmentActivity host;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0).useAsProxy();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The 我的 tab: ParentFragment in a FragmentActivity, as MainActivity adds it. */
    private ParentFragment open() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ParentFragment fragment = new ParentFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private JSONObject serverUser() {
        return server.store().data().getJSONArray("users").getJSONObject(0);
    }

    @Test
    public void showsProfileAndUploadsAvatar() {
        TestSupport.signIn();
        final ParentFragment fragment = open();
        assertEquals("H杭州西湖 丨 张三", TestSupport.text(host, R.id.id_personal_center_nick));
        assertEquals("001 丨 13900001001", TestSupport.text(host, R.id.id_personal_center_phone));

        // 头像 → 相册: the gallery answers with a picture, MainActivity forwards the result
        host.findViewById(R.id.id_personal_center_head).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        picker.getContentView().findViewById(R.id.pop_phone_dialog_photo).performClick();
        assertEquals(Intent.ACTION_PICK, shadowOf(host).getNextStartedActivityForResult().intent.getAction());
        fragment.onActivityResult(400, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        TestSupport.await("avatar upload", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "头像已上传".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        String url = serverUser().getString("usrHeadPortrait");
        assertTrue(server.store().file(url.replaceFirst("^http://", "").replaceFirst(":\\d+/", "/")).length > 0);

        // opened again, the screen fetches the avatar's address and keeps it
        open();
        TestSupport.await("avatar fetched", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !PrefsHelper.getString(host, "usrHeadPortrait").isEmpty();
            }
        });
        assertEquals(url, PrefsHelper.getString(host, "usrHeadPortrait"));
    }

    @Test
    public void manualSyncIsLockedForTenSeconds() throws Exception {
        TestSupport.signIn();
        final Context app = RuntimeEnvironment.getApplication();
        open();
        host.findViewById(R.id.id_setting_update_data).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals("正在更新数据...", TestSupport.text(host, R.id.id_setting_update_data));
        TestSupport.await("sites", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return DbUtilsHelper.getDbUtils(app).findFirst(Selector.from(SiteInfo.class)) != null
                        && !PrefsHelper.getString(app, "code_guize_zhu").isEmpty();
            }
        });
        host.findViewById(R.id.id_setting_update_data).performClick();
        assertEquals("正在更新数据,请稍候", ShadowToast.getTextOfLatestToast());
        TestSupport.await("the lock to end", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "数据更新".equals(TestSupport.text(host, R.id.id_setting_update_data));
            }
        });
    }

    @Test
    public void syncWithoutNetworkIsRefused() {
        TestSupport.signIn();
        Context app = RuntimeEnvironment.getApplication();
        for (NetworkInfo network : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        open();
        host.findViewById(R.id.id_setting_update_data).performClick();
        assertEquals(app.getString(R.string.link_network_failure), ShadowToast.getTextOfLatestToast());
        assertEquals("数据更新", TestSupport.text(host, R.id.id_setting_update_data));
        TestSupport.pump(1500);
        host.findViewById(R.id.id_setting_update_data).performClick();
        assertEquals(app.getString(R.string.link_network_failure), ShadowToast.getTextOfLatestToast());
    }
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void businessCardIsSavedAndShared() throws Exception {
        TestSupport.signIn();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open();
        host.findViewById(R.id.mine_card).performClick();
        MineCardActivity card = TestSupport.next(host, MineCardActivity.class).get();
        assertEquals("姓名： 张三", TestSupport.text(card, R.id.name));
        Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.er_wei_ma)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals(ApiUrls.mailingH5Url + "1001001", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());

        card.findViewById(R.id.down).performClick();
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
        TestSupport.signIn();
        Context app = RuntimeEnvironment.getApplication();
        PrefsHelper.put(app, "nofirststart", true); // MainActivity has been shown once
        assertEquals(TestSupport.PASSWORD, TestSupport.text(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.act_login_edt_userpass));
        open();
        host.findViewById(R.id.id_personal_center_setting).performClick();
        SettingActivity settings = TestSupport.next(host, SettingActivity.class).get();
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
        host.findViewById(R.id.id_personal_center_setting).performClick();
        SettingActivity again = TestSupport.next(host, SettingActivity.class).get();
        assertFalse(((SwitchCompat) again.findViewById(R.id.id_setting_push_switch)).isChecked());
        assertTrue(((SwitchCompat) again.findViewById(R.id.id_setting_wifi_switch)).isChecked());
        assertFalse(((SwitchCompat) again.findViewById(R.id.id_setting_record_pwd)).isChecked());
        assertEquals(2, ((Spinner) again.findViewById(R.id.id_setting_theme3_spinner)).getSelectedItemPosition());
    }

    @Test
    public void feedbackAndAboutPages() {
        TestSupport.signIn();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.id_setting_suggestion).performClick();
        WebActivity feedback = TestSupport.next(settings, WebActivity.class).get();
        assertTrue(shadowOf((WebView) feedback.findViewById(R.id.act_web_webvview)).getLastLoadedUrl()
                .startsWith("http://feedback.express-portal.example?empCode=001&siteName=H杭州西湖&imei="));
        settings.findViewById(R.id.id_setting_thereof).performClick();
        WebActivity about = TestSupport.next(settings, WebActivity.class).get();
        assertEquals(ApiUrls.aboutUsHtmlUrl, shadowOf((WebView) about.findViewById(R.id.act_web_webvview)).getLastLoadedUrl());
    }
}

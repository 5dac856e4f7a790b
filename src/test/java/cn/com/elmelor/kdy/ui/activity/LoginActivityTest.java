/*
 * Exercises the login screen against the stub server. Online sign-in stores the profile in
 * preferences and uploads a device log, and bad input is refused. Offline login checks the stored
 * user's password and is refused once role row 0007 is removed. Permissions are asked for first,
 * and the helper links share the device id, clear the cache and call the hotline. typed grants
 * permissions and builds a screen with both fields set; offline marks every network as
 * disconnected so the screen takes its offline path.
 */
package cn.com.elmelor.kdy.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.elmelor.kdy.TestSupport;
import cn.com.elmelor.kdy.bean.RoleInfoBean;
import cn.com.elmelor.kdy.db.DbUtilsHelper;
import cn.com.elmelor.kdy.huisen.R;
import com.melnodex.lib.util.PrefsHelper;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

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

    /** A login screen with the permissions granted and the fields typed in. */
    private static LoginActivity typed(String user, String password) {
        // Granting the permissions before the screen is built keeps it from opening
        // PermissionsActivity first, which the permissions test shows happens otherwise.
        TestSupport.grantPermissions();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.act_login_edt_username)).setText(user);
        ((TextView) login.findViewById(R.id.act_login_edt_userpass)).setText(password);
        return login;
    }

    private static LoginActivity offline(LoginActivity login) {
        // Every NetworkInfo reported by the system is set to DISCONNECTED, not only the active
        // one.
        for (NetworkInfo network : ((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        return login;
    }

    @Test
    public void logsInAndSavesProfile() {
        TestSupport.signIn();
        assertEquals("1001", PrefsHelper.getString(context, "sitecode"));
        assertEquals("001", PrefsHelper.getString(context, "empcode"));
        assertEquals("张三", PrefsHelper.getString(context, "empname"));
        assertEquals("网点", PrefsHelper.getString(context, "employeeType"));
        assertTrue(PrefsHelper.getBoolean(context, "zhejiang"));
        assertFalse(PrefsHelper.getBoolean(context, "coresite"));
        // The device log is sent after login completes, so the test waits for it before reading
        // usesSiteCode.
        TestSupport.await("the login log", () -> !server.store().uploaded("k8uploadDeviceLog").isEmpty());
        assertEquals("1001", server.store().uploaded("k8uploadDeviceLog").get(0).getString("usesSiteCode"));
    }

    @Test
    public void refusesAnEmptyUserAndAWrongPassword() {
        LoginActivity login = typed("", "123456");
        login.findViewById(R.id.act_login_btn_loging).performClick();
        // An empty user number is reported as an error on the field, not as a toast.
        assertEquals("用户编号不允许为空!", String.valueOf(((EditText) login.findViewById(R.id.act_login_edt_username)).getError()));

        ((TextView) login.findViewById(R.id.act_login_edt_username)).setText(TestSupport.USER);
        ((TextView) login.findViewById(R.id.act_login_edt_userpass)).setText("654321");
        login.findViewById(R.id.act_login_btn_loging).performClick();
        // A wrong password is refused by the server with a toast, and the screen stays open.
        TestSupport.await("the refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void logsInOfflineWithTheStoredUserAndARoleForEntry() throws Exception {
        // An online sign-in first stores the user and roles that the offline checks rely on.
        TestSupport.signIn();
        LoginActivity wrong = offline(typed(TestSupport.USER, "654321"));
        wrong.findViewById(R.id.act_login_btn_loging).performClick();
        assertEquals("密码匹配失败!", String.valueOf(((EditText) wrong.findViewById(R.id.act_login_edt_userpass)).getError()));

        LoginActivity login = offline(typed(TestSupport.USER, TestSupport.PASSWORD));
        login.findViewById(R.id.act_login_btn_loging).performClick();
        // With the right password, the offline login finishes the screen and opens MainActivity.
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        DbUtilsHelper.getDbUtils(context).deleteById(RoleInfoBean.class, "0007"); // 录单
        LoginActivity noRole = offline(typed(TestSupport.USER, TestSupport.PASSWORD));
        noRole.findViewById(R.id.act_login_btn_loging).performClick();
        // Without that role row, the offline login is refused with the network toast and the
        // screen stays open.
        assertEquals("请检查网络!", ShadowToast.getTextOfLatestToast());
        assertFalse(noRole.isFinishing());
    }

    @Test
    public void asksForThePhoneAndCameraPermissionsFirst() {
        // No permissions are granted here, so building the screen starts PermissionsActivity for a
        // result.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent ask = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(PermissionsActivity.class.getName(), ask.getComponent().getClassName());
        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class, ask).setup().get();
        String[] asked = shadowOf(permissions).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA}, asked);
        // refused: the answer ends the screen as a refusal, and the login screen closes
        permissions.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(permissions.isFinishing());
        // The refusal's result code is passed back to the login screen, which then finishes.
        shadowOf(login).receiveResult(ask, shadowOf(permissions).getResultCode(), null);
        assertTrue(login.isFinishing());
    }

    @Test
    public void helpersShareTheDeviceIdClearTheCacheAndCallTheHotline() {
        TestSupport.signIn();
        // The helper links are used with an empty password, so they need no login.
        LoginActivity login = typed(TestSupport.USER, "");
        login.findViewById(R.id.id_copy_imei).performClick();
        Intent share = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The device id is shown with dashes and shared with the dashes removed.
        assertEquals(TestSupport.text(login, R.id.act_login_txt_numeral_new).replace("-", ""), share.getStringExtra(Intent.EXTRA_TEXT));

        login.findViewById(R.id.act_login_txt_defer).performClick();
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        // Clearing the cache also empties the stored username.
        assertEquals("", PrefsHelper.getString(context, "username"));

        login.findViewById(R.id.act_login_txt_phone).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定拨打热线 021-55501234 吗?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A short pump lets the call start after the dialog is confirmed; the tel: URI carries the
        // hotline number without its dash.
        TestSupport.pump(50);
        Intent call = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:02155501234", call.getDataString());
    }
}

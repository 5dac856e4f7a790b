/*
 * Covers the 增值 tab of MainActivity against StubServer. Helpers open the SMS-credit screen, buy a
 * price with a chosen way of paying, open items of that screen's 更多 popup, page a pull-to-refresh
 * list with made-up touch events and tap share targets. Assertions compare screen text, toasts and
 * started intents with the records in server.store(). setUp starts the server, empties
 * PayTask.ORDERS, logs in and switches to the tab. Many steps post work to the main looper, so
 * tests call idle() or TestSupport.await before reading views or toasts.
 */
package cn.com.elmelor.kdy.ui.activity;

import static cn.com.elmelor.kdy.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melnodex.lib.ui.pulltorefresh.library.PullToRefreshListView;

import cn.com.elmelor.kdy.TestSupport;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.huisen.R;
import stubserver.StubServer;

/** The 增值 tab: SMS credits (buying, history, expenses, SMS password), sharing and device binding. */
@RunWith(RobolectricTestRunner.class)
public class AppreciationTest {

    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0).useAsProxy();
        // PayTask.ORDERS is static and outlives each test. It is emptied here so that the pay call
        // awaited in one test cannot be satisfied by an order left from an earlier one.
        PayTask.ORDERS.clear();
        main = TestSupport.login();
        main.findViewById(R.id.id_main_appreciation).performClick();
        // Runs the work posted by the tab click, so the tab's views such as the SMS, share and
        // bind entries are ready to be tapped.
        idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idle() {
        // Runs only the tasks already due, without moving the clock. Delayed work needs idleFor
        // instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toast() {
        // Only the latest toast is returned, so an assertion has to follow the action that shows
        // it, or wait for it, before another toast replaces it.
        return ShadowToast.getTextOfLatestToast();
    }

    private JSONObject user(String code) {
        return staff("users", "code", code);
    }

    /** An entry of the server replacement's users or employees (staff who are not app users). */
    private JSONObject staff(String list, String key, String code) {
        // Returns the first entry whose key field equals code, or null when none matches.
        for (Object u : server.store().data().getJSONArray(list)) {
            if (code.equals(((JSONObject) u).getString(key))) {
                return (JSONObject) u;
            }
        }
        return null;
    }

    /** 增值 → 感恩短信充值, with the credits and the price list loaded. */
    private AppreciationSMSActivity sms() {
        main.findViewById(R.id.id_appreciation_sms).performClick();
        AppreciationSMSActivity a = TestSupport.next(main, AppreciationSMSActivity.class).get();
        GridView grid = a.findViewById(R.id.id_appreciation_sms_gv);
        // The screen is ready once its credits text equals the user's smsCount on the server and
        // the price grid holds 3 entries.
        TestSupport.await("credits and prices", () -> user(TestSupport.USER).getString("smsCount").equals(text(a, R.id.id_appreciation_sms_total))
                && grid.getAdapter().getCount() == 3);
        return a;
    }

    /** Buys the first price with the way of paying at index way (0 WeChat, 1 Alipay). */
    private static void buy(AppreciationSMSActivity a, int way) {
        GridView grid = a.findViewById(R.id.id_appreciation_sms_gv);
        // Tapping the first price opens a dialog that lists the ways of paying; way is the index
        // of the item clicked there.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((ShadowAlertDialog) Shadow.extract(dialog)).clickOnItem(way);
        idle();
    }

    /** Taps the numbered item of the SMS screen's 更多 menu; returns the screen it opened. */
    private static <T extends Activity> T menu(AppreciationSMSActivity a, int item, Class<T> screen) {
        // The 更多 icon opens a popup whose list sits inside a PullToRefreshListView. The tests use
        // item 1 for the SMS password, 2 for the purchase history and 3 for the expenses.
        a.findViewById(R.id.id_actionbar_theme1_feature_iv).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = ((PullToRefreshListView) popup.getContentView().findViewById(R.id.list)).getRefreshableView();
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        return TestSupport.next(a, screen).get();
    }

    @Test
    public void alipayPurchaseStaysUnpaidAndShowsInHistory() {
        AppreciationSMSActivity a = sms();
        buy(a, 1);
        // An entry in PayTask.ORDERS shows that the pay call was made.
        TestSupport.await("Alipay pay call", () -> !PayTask.ORDERS.isEmpty());
        List<JSONObject> orders = server.store().uploaded("payOrder");
        assertEquals(1, orders.size());
        JSONObject order = orders.get(0);
        // The order is saved with paySuccess 0, so it is unpaid. Its totalFee of 1000 goes to
        // PayTask as total_amount=10 and appears in the history as 10.0, so the stored fee is 100
        // times the amount shown.
        assertEquals("alipay 0 1000 100", order.getString("payPlat") + " " + order.getString("paySuccess") + " "
                + order.getString("totalFee") + " " + order.getString("msgCounts"));
        assertEquals("out_trade_no=" + order.getString("orderNum") + "&total_amount=10&subject=短信100条",
                PayTask.ORDERS.get(0));
        idle();
        // The credits stay at 20 because an unpaid order adds none.
        assertEquals(20, user(TestSupport.USER).getIntValue("smsCount"));
        assertEquals("20", text(a, R.id.id_appreciation_sms_total));

        AppreciationSmsHistoryActivity history = menu(a, 2, AppreciationSmsHistoryActivity.class);
        ListView list = history.findViewById(R.id.id_appreciation_sms_history_listview);
        TestSupport.await("history", () -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(order.getString("orderNum"), rowText(row, R.id.id_sms_history_orderNum));
        assertEquals("10.0", rowText(row, R.id.id_sms_history_totalFee));
        assertEquals("100", rowText(row, R.id.id_sms_history_msgCounts));
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void weChatPayNeedsTheWeChatApp() {
        buy(sms(), 0);
        assertEquals("请安装微信应用！", toast());
        // When the needed app is missing, only the toast appears and no payOrder reaches the
        // server.
        assertTrue(server.store().uploaded("payOrder").isEmpty());
    }

    @Test
    public void smsPasswordIsSetWithTheVerificationCode() {
        SetMsgPwdActivity a = menu(sms(), 1, SetMsgPwdActivity.class);
        EditText phone = a.findViewById(R.id.msg_phone);
        assertEquals("13900001001", phone.getText().toString());
        // The phone number is filled in from the account and the field cannot be edited.
        assertFalse(phone.isEnabled());
        a.findViewById(R.id.login_send0).performClick();
        TestSupport.await("code sent", () -> "发送成功，请注意查收短信！".equals(toast()));
        String code = server.store().verCode(TestSupport.USER);
        a.<EditText>findViewById(R.id.msg_pwd).setText("1357");
        a.<EditText>findViewById(R.id.msg_pwd_sure).setText("1357");
        // Chooses a code that is sure to be wrong: "111111" when the real code is "000000",
        // otherwise "000000".
        a.<EditText>findViewById(R.id.msg_ver_code).setText(code.equals("000000") ? "111111" : "000000");
        a.findViewById(R.id.submit_btn).performClick();
        TestSupport.await("wrong code refused", () -> "验证码错误".equals(toast()));
        // The refused attempt leaves the stored SMS password at its earlier value, 8888.
        assertEquals("8888", user(TestSupport.USER).getString("smsPwd"));
        a.<EditText>findViewById(R.id.msg_ver_code).setText(code);
        a.findViewById(R.id.submit_btn).performClick();
        TestSupport.await("password set", () -> "短信密码修改成功".equals(toast()));
        // A successful change closes the screen and stores the new password, 1357.
        assertTrue(a.isFinishing());
        assertEquals("1357", user(TestSupport.USER).getString("smsPwd"));
    }

    @Test
    public void expensesArePaged() throws Exception {
        StringBuilder sent = new StringBuilder("[");
        // Builds a JSON array of nine entries, H4000000001 to H4000000009. These become the
        // expense records the screen pages through.
        for (int i = 1; i <= 9; i++) {
            sent.append(i > 1 ? "," : "").append("{\"billCode\":\"H400000000").append(i)
                    .append("\",\"acceptMan\":\"王五\",\"acceptPhone\":\"1370000001").append(i).append("\"}");
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("usrId", TestSupport.USER);
        params.addBodyParameter("usrPwd", "8888");
        params.addBodyParameter("plJson", sent.append("]").toString());
        // Sent synchronously before the screen opens, so the expenses already exist when the first
        // page loads.
        new HttpUtils().sendSync(HttpRequest.HttpMethod.POST, ApiUrls.batchSendMsgUrl, params);

        SmsExpenseActivity a = menu(sms(), 3, SmsExpenseActivity.class);
        PullToRefreshListView pull = a.findViewById(R.id.id_sms_expense_lv);
        ListView list = pull.getRefreshableView();
        // Of the nine records, the first page shows 8 rows and one pull-up adds the 9th. A further
        // pull-up only shows the 没有更多数据 toast and leaves 9 rows.
        TestSupport.await("page 1", () -> rows(list) == 8);
        assertEquals("单号：H4000000009", rowText(list.getAdapter().getView(1, null, list), R.id.id_wtjcx_billcode));
        pullUp(pull);
        TestSupport.await("page 2", () -> rows(list) == 9);
        pullUp(pull);
        TestSupport.await("no more", () -> "没有更多数据".equals(toast()));
        assertEquals(9, rows(list));
        a.findViewById(R.id.id_actionbar_theme1_feature).performClick();
        // The feature button opens a dialog whose first item starts with 派件通知:.
        assertTrue(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getItems()[0]).startsWith("派件通知:"));
    }

    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    /** Drags the list up from its end and lets go, as a finger does to load more. */
    private static void pullUp(PullToRefreshListView view) {
        // The list is scrolled to its last row first, so that the drag that follows happens at the
        // list's end.
        view.getRefreshableView().setSelection(view.getRefreshableView().getCount() - 1);
        idle();
        long t = SystemClock.uptimeMillis();
        // The touch starts in the middle of the list's width, 10 px above its bottom edge.
        float x = view.getWidth() / 2f, y = view.getHeight() - 10f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves, 10 ms and 60 px apart, drag 600 px upward in all. The release at t+200
        // happens at that same height.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 600, 0));
        // Gives the release and any loading it starts 500 ms of main-looper time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Taps the share target at position in a freshly opened share popup. */
    private void share(int position) {
        main.findViewById(R.id.id_appreciation_share).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup is opened afresh for each target, and each tap on a target has to close it.
        assertTrue(popup.isShowing());
        GridView grid = popup.getContentView().findViewById(R.id.id_share_gv);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
        assertFalse(popup.isShowing());
    }

    @Test
    public void shareTargets() {
        share(0);
        // Target 0 does not complete here; it logs a message starting with the checked text.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("QQ分享失败:-1")));
        share(1);
        Intent sms = shadowOf(main).getNextStartedActivity();
        // Target 1 starts an ACTION_SENDTO intent with smsto: and a message body that ends with
        // the app's link.
        assertEquals(Intent.ACTION_SENDTO + " smsto:", sms.getAction() + " " + sms.getData());
        assertTrue(sms.getStringExtra("sms_body").endsWith("http://app.example/"));
        share(2);
        // Target 2 puts the same link on the clipboard and shows 链接复制成功.
        assertEquals("链接复制成功", toast());
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://app.example/", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        share(3);
        // Targets 3 and 4 each show a toast saying that their app is not installed.
        assertEquals("本设备未安装钉钉应用", toast());
        share(4);
        assertEquals("请安装微信应用！", toast());
    }

    @Test
    public void deviceIdIsBoundToAnEmployeeOfTheSite() {
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds dev-42-ab. After the paste is accepted the field reads dev42ab, so
        // the hyphens are removed.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "dev-42-ab"));
        View bind = main.findViewById(R.id.id_appreciation_deviceid_bind);
        assertEquals(View.VISIBLE, bind.getVisibility());
        bind.performClick();
        DeviceIdBindActivity a = TestSupport.next(main, DeviceIdBindActivity.class).get();
        // Opening the bind screen offers to paste the clipboard; the positive button accepts.
        AlertDialog paste = (AlertDialog) ShadowDialog.getLatestDialog();
        paste.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("dev42ab", text(a, R.id.id_edt_device_id));

        TestSupport.pick(a, R.id.id_edt_site_code, "H杭州西湖");
        a.findViewById(R.id.id_btn_Bind).performClick();
        // Binding with a site chosen but no employee picked is refused with 请点选员工编号.
        assertEquals("请点选员工编号", toast());
        AutoCompleteTextView emp = a.findViewById(R.id.id_edt_emp_code);
        TestSupport.await("employees", () -> {
            // Each poll moves the clock on by 100 ms. The wait ends once the employee field holds
            // a single character.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return emp.getText().length() == 1;
        });
        // Robolectric keeps the screen's window at GONE visibility, where the field does not drop
        // its filtered list down by itself.
        emp.showDropDown();
        idle();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Clicks the dropdown row whose name matches the wanted employee, picking that employee
        // from the list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("孙八".equals(rowText(list.getAdapter().getView(i, null, list), R.id.id_item_custom_filter_name))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        assertEquals("孙八", emp.getText().toString());
        emp.setText("钱七");
        // The earlier toast had the same text, so it is cleared first. Otherwise the check below
        // would pass even if no new toast were shown.
        ShadowToast.reset();
        a.findViewById(R.id.id_btn_Bind).performClick();
        // A name typed into the field instead of picked from the list is refused like an empty
        // one.
        assertEquals("请点选员工编号", toast());
        emp.setText("孙八");
        a.findViewById(R.id.id_btn_Bind).performClick();
        TestSupport.await("bound", () -> "设备绑定成功".equals(toast()));
        // The server now lists dev42ab under the employee with code 1001004, and the device field
        // is cleared.
        assertTrue(staff("employees", "employeeCode", "1001004").getJSONArray("devices").contains("dev42ab"));
        assertEquals("", text(a, R.id.id_edt_device_id));
    }

    @Test
    public void deviceBindingIsOnlyForAdmins() {
        Intent intent = TestSupport.signIn("3001001", TestSupport.PASSWORD);
        MainActivity other = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        other.findViewById(R.id.id_main_appreciation).performClick();
        idle();
        // When signed in as 3001001, the bind entry on the tab is GONE.
        assertEquals(View.GONE, other.findViewById(R.id.id_appreciation_deviceid_bind).getVisibility());
    }
}

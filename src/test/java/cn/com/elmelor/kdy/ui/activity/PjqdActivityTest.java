/*
 * Robolectric test of the dispatch-notice flow, using ScanScreenTestBase's open, enter, confirm,
 * idle, toast and server members. It seeds two bills on the stub server and dispatches three codes
 * through PjsmActivity, then waits until all three reach the server. PjqdActivity is then opened;
 * rows are selected, the SMS is sent with a wrong and then a right password, and a bill's detail
 * is opened.
 */
package cn.com.elmelor.kdy.ui.activity;

import static cn.com.elmelor.kdy.TestSupport.pick;
import static cn.com.elmelor.kdy.TestSupport.text;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.alibaba.fastjson.JSONObject;

import cn.com.elmelor.kdy.TestSupport;
import cn.com.elmelor.kdy.huisen.R;

/** 派件通知: the site's bills out for delivery, rows chosen, a batch SMS with the SMS password; a bill's detail. */
@RunWith(RobolectricTestRunner.class)
public class PjqdActivityTest extends ScanScreenTestBase {

    private static String bill(String code, String man, String phone) {
        // One uploaded-bill record as JSON; the bill code doubles as the record's id.
        return "{\"id\":\"" + code + "\",\"billCode\":\"" + code + "\",\"sendSiteCode\":\"1001\",\"registerSite\":\"H杭州西湖\","
                + "\"goodsName\":\"茶叶\",\"receiverName\":\"" + man + "\",\"receiverPhone\":\"" + phone + "\"}";
    }

    private static View row(ListView list, int position) {
        // Asks the adapter for a fresh row view instead of a laid-out child, so any position can
        // be read.
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** Taps 发送 and answers the SMS password dialog. */
    private static void send(PjqdActivity a, String password) {
        a.findViewById(R.id.id_pjqd_sendsms).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Fills the dialog's password field and presses its positive button; idle then runs the
        // work this posts to the main looper.
        dialog.<EditText>findViewById(R.id.id_exit_pwd).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void dispatchedBillsGetABatchSms() throws Exception {
        TestSupport.dispose("k8uploadBill", "[" + bill("H5000000001", "王五", "13700000021") + ","
                + bill("H5000000002", "赵七", "0571-88880009") + "]");
        PjsmActivity scan = open(PjsmActivity.class, new Intent());
        pick(scan, R.id.activity_pjsm_custom_person, "孙八");
        // The third code has no seeded record, yet it is still dispatched and listed, giving three
        // rows.
        for (String code : new String[] {"H5000000001", "H5000000002", "H5000000003"}) {
            enter(scan, BILL, code);
            confirm(scan);
        }
        scan.findViewById(R.id.id_actionbar_theme1_feature).performClick();
        TestSupport.await("upload", () -> server.store().uploaded("k8uploadRec").size() == 3);

        PjqdActivity a = open(PjqdActivity.class, new Intent(RuntimeEnvironment.getApplication(), PjqdActivity.class));
        ListView list = a.findViewById(R.id.id_pjqd_lv);
        TestSupport.await("dispatch list", () -> list.getAdapter().getCount() == 3);
        // Row order is not assumed: the mobile and landline rows are found by their phone text.
        int mobile = -1, landline = -1;
        for (int i = 0; i < 3; i++) {
            String phone = rowText(list, i, R.id.id_pjqd_phone);
            mobile = phone.equals("电话：13700000021") ? i : mobile;
            landline = phone.equals("电话：0571-88880009") ? i : landline;
        }
        // Selecting the landline row is refused with a toast; the mobile row is then selected, and
        // the button shows a count of 1.
        row(list, landline).findViewById(R.id.item_pjqd_radio).performClick();
        assertEquals("收件人电话是座机，不能发短信！", toast());
        row(list, mobile).findViewById(R.id.item_pjqd_radio).performClick();
        assertEquals("发送（1）", text(a, R.id.id_pjqd_sendsms));

        send(a, "1111");
        // The wrong password is refused first; only the correct one sends, and the stub records
        // exactly one plSendMsg.
        TestSupport.await("wrong password refused", () -> "短信密码错误".equals(toast()));
        send(a, "8888");
        TestSupport.await("sent", () -> "短信发送成功！".equals(toast()));
        List<JSONObject> sent = server.store().uploaded("plSendMsg");
        assertEquals(1, sent.size());
        // Bill, receiver, receiver phone, employee name and site code are joined with spaces, so
        // one comparison checks all five fields.
        assertEquals("H5000000001 王五 13700000021 张三 1001", sent.get(0).getString("billCode") + " " + sent.get(0).getString("acceptMan")
                + " " + sent.get(0).getString("acceptPhone") + " " + sent.get(0).getString("empName") + " " + sent.get(0).getString("siteCode"));
        JSONObject user = (JSONObject) server.store().data().getJSONArray("users").get(0);
        // After the single send, the user's SMS count on the stub is 19.
        assertEquals(19, user.getIntValue("smsCount"));

        // Tapping the mobile row opens the bill's detail, where row 0 holds the bill code and row
        // 2 the sending site's contact.
        list.performItemClick(row(list, mobile), mobile, mobile);
        PjqdDetailActivity detail = TestSupport.next(a, PjqdDetailActivity.class).get();
        ListView rows = detail.findViewById(R.id.id_pjqd_detail_lv);
        TestSupport.await("bill detail", () -> rows.getAdapter().getCount() > 2);
        assertEquals("H5000000001", rowText(rows, 0, R.id.item_pjqd_value));
        assertEquals("寄件网点联系方式 0571-88880001", rowText(rows, 2, R.id.item_pjqd_name) + " " + rowText(rows, 2, R.id.item_pjqd_value));
    }
}

/*
 * Tests the reprint lookup screen. setUp posts two waybills to the StubServer through
 * TestSupport.dispose: an electronic one with a sub-number and a paper one. It then opens the
 * screen signed in and synced. query types a number into the scan field, taps search and pumps so
 * the lookup can return. The tests check the history row and the print hand-off to
 * BluetoothPrintActivity, the refusal to print a paper waybill, and the message for a number that
 * was never entered.
 */
package cn.com.elmelor.kdy.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.elmelor.kdy.TestSupport;
import cn.com.elmelor.kdy.db.BillInfo;
import cn.com.elmelor.kdy.db.DbUtilsHelper;
import cn.com.elmelor.kdy.db.LuDanInfo;
import cn.com.elmelor.kdy.huisen.R;
import stubserver.StubServer;

/** 录单打印: a waybill entered elsewhere is looked up by its number and printed again. */
@RunWith(RobolectricTestRunner.class)
public class MberInquiryActivityTest {

    private StubServer server;
    private MberInquiryActivity screen;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0).useAsProxy();
        // The blElectronic flag ("1" for w1, "0" for w2) decides which waybill the print button
        // accepts.
        TestSupport.dispose("k8uploadBill", "[{\"id\":\"w1\",\"billCode\":\"H1001000401\",\"sendSiteCode\":\"1001\",\"count\":\"2\","
                + "\"billCodeSub\":\";H1001000401002;\",\"blElectronic\":\"1\",\"receiverName\":\"韩梅梅\","
                + "\"receiverAddress\":\"上海市浦东新区张杨路1号\",\"dispatchSite\":\"H上海浦东\",\"dispatchSiteCode\":\"2001\"},"
                + "{\"id\":\"w2\",\"billCode\":\"H1001000402\",\"sendSiteCode\":\"1001\",\"count\":\"1\",\"blElectronic\":\"0\"}]");
        screen = LuDanSteps.open(MberInquiryActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void query(String billCode) {
        // The decor view is the root searched for the field, and type writes into a
        // CustomEditText's inner EditText when it finds one.
        LuDanSteps.type(screen.getWindow().getDecorView(), R.id.view_edittext_erweima, billCode);
        screen.findViewById(R.id.id_mberInquiry_inquiry).performClick();
        // 500 ms of pumping gives the lookup request time to answer before any assertion.
        TestSupport.pump(500);
    }

    @Test
    public void billIsFoundAndPrintedAgain() throws Exception {
        query("H1001000401");
        // A found waybill leaves a BillInfo history row of type "01" holding its number.
        BillInfo history = DbUtilsHelper.getDbUtils(screen).findFirst(Selector.from(BillInfo.class).where("type", "=", "01"));
        assertEquals("H1001000401", history.getBillCode());
        screen.findViewById(R.id.id_mberInquiry_print_bt).performClick();
        // The print button leads to the print options dialog, and only its positive button starts
        // printing.
        LuDanSteps.printOptions().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent print = LuDanSteps.started(screen, BluetoothPrintActivity.class);
        assertEquals("2", print.getStringExtra("index"));
        LuDanInfo ludan = (LuDanInfo) print.getSerializableExtra("ludan");
        assertEquals("韩梅梅", ludan.getReceiverName());
        assertEquals("C0201", ludan.getCarCode());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void paperBillIsNotPrinted() {
        query("H1001000402");
        // Resetting ensures the assertion reads the toast from the print tap, not one left by the
        // lookup.
        ShadowToast.reset();
        screen.findViewById(R.id.id_mberInquiry_print_bt).performClick();
        TestSupport.pump(500);
        assertEquals("该单号类型为传统子单,无法打印", ShadowToast.getTextOfLatestToast());
        // The refusal comes before the print options dialog, so no AlertDialog is showing.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void billNobodyEnteredIsNotFound() {
        query("H1001000499");
        assertEquals("当前输入订单还未录入,查询失败!", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.id_mberInquiry_print_bt).performClick();
        TestSupport.pump(200);
        // With nothing found, tapping print starts no activity at all.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }
}

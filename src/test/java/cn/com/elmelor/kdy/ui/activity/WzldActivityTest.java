/*
 * Exercises the waybill entry screen under Robolectric with a StubServer proxy, opening it with
 * different orderTypeKey values. reprint() opens it on a saved LuDanInfo with type 4 and presses
 * 完成 to reach the print options dialog. Two tests then accept that dialog, once with a valid child
 * range and once with an invalid one. The remaining tests open the first online order in the
 * server data (type 1) and a blank new entry, and check the toasts that refuse each submit.
 */
package cn.com.elmelor.kdy.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.elmelor.kdy.TestSupport;
import cn.com.elmelor.kdy.bean.MyOrderItemBean;
import cn.com.elmelor.kdy.contacts.CommonConstant;
import cn.com.elmelor.kdy.db.LuDanInfo;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.view.input.CustomEditText;
import com.alibaba.fastjson.JSON;
import com.melnodex.lib.util.PrefsHelper;
import stubserver.StubServer;

/**
 * 运单填写: reprint of a saved waybill through the print options dialog (PrintDialogHelper); an
 * online order made a waybill and a new entry, whose submit the site check refuses (it compares
 * with a blank, hidden prefix that every site name starts with).
 */
@RunWith(RobolectricTestRunner.class)
public class WzldActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0).useAsProxy();
        TestSupport.signIn();
        TestSupport.sync();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A printed waybill opened from 我的订单 (MyOrderAlreadyPrintFragment's Intent), 完成 pressed: the print options. */
    private AlertDialog reprint(WzldActivity[] screen) {
        LuDanInfo printed = new LuDanInfo();
        printed.setBillCode("H1001000301");
        // Count 3 is one main piece plus two children, and the first test's child range 2 to 3
        // covers exactly those two.
        printed.setCount("3");
        printed.setBlElectronic("1");
        printed.setDispatchSite("H上海浦东");
        printed.setDispatchSiteCode("2001");
        printed.setPaymentType("寄付");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WzldActivity.class);
        intent.putExtra(CommonConstant.orderMessageKey, printed);
        // Type 4 takes the saved-waybill path, where the title must show the bill code.
        intent.putExtra(CommonConstant.orderTypeKey, 4);
        // Kept in screen[0] because the return value is the dialog, while callers also need the
        // activity for prefs, started intents and the result code.
        screen[0] = Robolectric.buildActivity(WzldActivity.class, intent).setup().get();
        assertEquals("H1001000301", TestSupport.text(screen[0], R.id.id_actionbar_theme1_title));
        screen[0].findViewById(R.id.wzld_ludan_ld_complete).performClick();
        return LuDanSteps.printOptions();
    }

    @Test
    public void reprintKeepsTheChosenOptionsAndOpensThePrinter() {
        WzldActivity[] screen = new WzldActivity[1];
        AlertDialog options = reprint(screen);
        // After these two clicks, weight_show and receipt_check are expected to read false and
        // child_check true.
        options.findViewById(R.id.id_weight_show).performClick();
        options.findViewById(R.id.id_receipt_check).performClick();
        ((EditText) options.findViewById(R.id.id_shief_count)).setText("2");
        ((EditText) options.findViewById(R.id.id_mberInquiry_number_a)).setText("2");
        ((EditText) options.findViewById(R.id.id_mberInquiry_number_b)).setText("3");
        // Accepting stores the options, starts BluetoothPrintActivity and finishes with RESULT_OK.
        // pump(100) lets the posted work run first.
        options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.pump(100);

        Activity app = screen[0];
        assertFalse(PrefsHelper.getBoolean(app, "weight_show"));
        assertFalse(PrefsHelper.getBoolean(app, "receipt_check"));
        assertTrue(PrefsHelper.getBoolean(app, "child_check"));
        assertEquals("2", PrefsHelper.getString(app, "sheif_count"));
        Intent print = LuDanSteps.started(app, BluetoothPrintActivity.class);
        LuDanInfo sent = (LuDanInfo) print.getSerializableExtra("ludan");
        // Children 2 to 3 of H1001000301 become the bill code plus a three-digit index, 002 and
        // 003, each wrapped in semicolons.
        assertEquals(";H1001000301002;H1001000301003;", sent.getBillCodeSub());
        assertTrue(app.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(app).getResultCode());
    }

    @Test
    public void childRangeStartingAtTheMainPieceIsRefused() {
        WzldActivity[] screen = new WzldActivity[1];
        AlertDialog options = reprint(screen);
        ((EditText) options.findViewById(R.id.id_mberInquiry_number_a)).setText("1");
        options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.pump(100);
        // A start of 1 would be the main piece itself, so the dialog refuses it: nothing is
        // started and the screen stays open.
        assertEquals("起始订单数不能小于2", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(screen[0]).getNextStartedActivity());
        assertFalse(screen[0].isFinishing());
    }

    @Test
    public void onlineOrderPrefillsTheFormWhoseSubmitTheSiteCheckRefuses() {
        // MyOrderListFragment's Intent for a pending order (status 1)
        MyOrderItemBean order = JSON.parseObject(server.store().data().getJSONArray("vipOrders").getJSONObject(0).toJSONString(),
                MyOrderItemBean.class);
        // The bean is the first vipOrders entry in the stub server's data, passed through fastjson
        // into MyOrderItemBean.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WzldActivity.class);
        intent.putExtra(CommonConstant.orderMessageKey, order);
        intent.putExtra(CommonConstant.orderTypeKey, 1);
        WzldActivity screen = Robolectric.buildActivity(WzldActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the form is filled a second after opening
        // The title shows the order number, and the scan field shows the order's bill code.
        assertEquals("VO20240301001", TestSupport.text(screen, R.id.id_actionbar_theme1_title));
        assertEquals("H1001900001", ((CustomEditText) screen.findViewById(R.id.view_edittext_erweima)).getText());
        // the receiver's region (AMAP) rewrites the address, which clears the site found for it: look it up again after that
        CustomEditText region = (CustomEditText) screen.findViewById(R.id.id_wzld_ld_addressee_regioncounty);
        TestSupport.await("the receiver's region", () -> !region.getText().isEmpty());
        CustomEditText address = (CustomEditText) screen.findViewById(R.id.id_wzld_ld_addressee_address);
        // Focusing the address field and then the receiver field moves focus off the address,
        // which is expected to run the sorting-center lookup again.
        address.getEditText().requestFocus();
        ((CustomEditText) screen.findViewById(R.id.id_wzld_ld_receiver)).getEditText().requestFocus();
        TestSupport.await("the sorting center", () -> "上海分拨中心".equals(TestSupport.text(screen, R.id.hzpz_ld_fenbodi)));
        // The original goods value is kept so it can be restored after the empty-value check.
        String goodsValue = TestSupport.text(screen, R.id.hzpz_ludan_ld_goodsvalue);
        // With goods value cleared and 12.5 typed in the other field, 完成 is refused by the
        // empty-or-zero check before any site check.
        LuDanSteps.type(screen.getWindow().getDecorView(), R.id.hzpz_ludan_ld_goodsvalue, "");
        LuDanSteps.type(screen.getWindow().getDecorView(), R.id.hzpz_ludan_ld_escorttheemperor, "12.5");
        screen.findViewById(R.id.wzld_ludan_ld_complete).performClick();
        assertEquals("货物价值不能为空或0", ShadowToast.getTextOfLatestToast());
        // With the value restored, the submit gets past that check and is refused by the site
        // check. The empty k8uploadBill list shows no waybill reached the server.
        LuDanSteps.type(screen.getWindow().getDecorView(), R.id.hzpz_ludan_ld_goodsvalue, goodsValue);
        screen.findViewById(R.id.wzld_ludan_ld_complete).performClick();
        TestSupport.pump(300);
        assertEquals("非龙腾录单，禁用LT开头网点", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().uploaded("k8uploadBill").isEmpty());
    }

    @Test
    public void newEntryWithABillOutsideTheCodeRuleIsRefused() {
        WzldActivity screen = Robolectric.buildActivity(WzldActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WzldActivity.class)).setup().get();
        // Runs on a fresh screen with no extras. 1001000601 lacks the letter prefix of the H codes
        // used elsewhere, and 完成 is refused with the wrong-code toast.
        LuDanSteps.subNumbersFollowTheWaybillType(screen);
        ((CustomEditText) screen.findViewById(R.id.view_edittext_erweima)).getEditText().setText("1001000601");
        screen.findViewById(R.id.wzld_ludan_ld_complete).performClick();
        assertEquals("请输入正确的单号", ShadowToast.getTextOfLatestToast());
    }
}

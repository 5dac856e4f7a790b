/*
 * Drives the walk-in pickup screen end to end under Robolectric, with a stub server acting as the
 * app's proxy so that uploads can be read back from its store. setUp opens the screen, reports one
 * fixed location for both the network and GPS providers, and completes the photo tab, so each test
 * starts on the 录单 tab. fill types the waybill and waits for the address lookup to name the site.
 * Each test then submits and checks either the uploaded k8uploadBill record, the print offer, the
 * saved rows and the ID card row, or a refusal toast with no upload.
 */
package cn.com.elmelor.kdy.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.db.sqlite.Selector;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.elmelor.kdy.TestSupport;
import cn.com.elmelor.kdy.binding.HzLuDanBinding;
import cn.com.elmelor.kdy.db.DbUtilsHelper;
import cn.com.elmelor.kdy.db.IdCardInfo;
import cn.com.elmelor.kdy.db.LuDanInfo;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.fragment.HzLuDanFragment;
import cn.com.elmelor.kdy.ui.view.input.CustomEditText;
import stubserver.StubServer;

/** 散客收件: photos, ID and GPS on the first tab, then the waybill on the second, uploaded and offered for printing. */
@RunWith(RobolectricTestRunner.class)
public class HzpzActivityTest {

    /**
     * Started fresh for each test and stopped in tearDown; its store holds what the app sent,
     * keyed by call name.
     */
    private StubServer server;
    private HzpzActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0).useAsProxy();
        activity = LuDanSteps.open(HzpzActivity.class);
        // The same coordinates are reported first for the network provider and then for GPS, so
        // the screen gets this fix from whichever provider it listens to; the ID card row later
        // expects 120.13 and 30.27.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(30.27);
        here.setLongitude(120.13);
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(here);
        // Only the provider changes on the same Location object, so both simulated fixes carry
        // identical coordinates.
        here.setProvider(LocationManager.GPS_PROVIDER);
        shadowOf(lm).simulateLocation(here);
        // Run last, after the location is in place, so every test begins on the second tab with
        // the photo tab already done.
        photoTab();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Fills the first fragment with a picked customer, bill code, sender phone, ID number, region
     * and receiver phone, adds two photos, then presses next; pumping 300 ms lets the switch to
     * the 录单 tab complete before luDanTab looks for it.
     */
    private void photoTab() throws Exception {
        View tab = activity.getSupportFragmentManager().getFragments().get(0).getView();
        TestSupport.pick((CustomEditText) tab.findViewById(R.id.activity_hzpz_cust_person), "钱", "钱七");
        LuDanSteps.type(tab, R.id.view_edittext_erweima, "H1001000101");
        LuDanSteps.type(tab, R.id.id_hzpz_edt_send_phone, "13900001111");
        // This ID number is checked again as card_id on the saved IdCardInfo row.
        LuDanSteps.type(tab, R.id.id_hzpz_edt_send_idcode, "330106199001011234");
        LuDanSteps.type(tab, R.id.id_hzpz_city, "上海市/上海市/浦东新区");
        LuDanSteps.type(tab, R.id.id_hzpz_edt_shou_phone, "13900002222");
        photo(tab, R.id.view_photo_image1);
        photo(tab, R.id.view_photo_image2);
        tab.findViewById(R.id.id_hz_paizhao_next).performClick();
        TestSupport.pump(300);
    }

    /**
     * Clicks the image to start a capture, answers it with a picked photo, and waits until the
     * image's scale type becomes CENTER_CROP, which the test takes as the sign that the photo is
     * shown.
     */
    private void photo(View tab, int image) throws Exception {
        tab.findViewById(image).performClick();
        TestSupport.pickPhoto(activity);
        ImageView shown = (ImageView) tab.findViewById(image);
        TestSupport.await("the photo shown", () -> shown.getScaleType() == ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Searches the fragment list by type rather than by position; if no HzLuDanFragment is
     * present, it throws an AssertionError, so a failed tab switch shows up as a test failure.
     */
    private HzLuDanFragment luDanTab() {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof HzLuDanFragment) {
                return (HzLuDanFragment) f;
            }
        }
        throw new AssertionError("the 录单 tab did not open");
    }

    /** Fills the 录单 tab; the receiver address carried over from the photo tab finds the site by GIS when the field loses focus. */
    private void fillAndSubmit(String collect) {
        fill(collect).complete.performClick();
    }

    /**
     * Returns the binding so that a test can change a field (goods value, address) after the site
     * lookup and before pressing complete.
     */
    private HzLuDanBinding fill(String collect) {
        HzLuDanFragment tab = luDanTab();
        HzLuDanBinding b = (HzLuDanBinding) tab.binding;
        b.paperworkClassB.performClick();
        b.senderName.setText("李雷");
        LuDanSteps.type(tab.getView(), R.id.id_hzpz_ld_sender_regioncounty, "浙江省杭州市西湖区");
        b.senderAddress.setText("文三路1号");
        b.receiverName.setText("韩梅梅");
        b.goodsName.setText("书");
        b.packType.setText("纸箱");
        b.count.setText("2");
        b.weight.setText("3");
        b.volumWeight.setText("2");
        b.goodsMoney.setText("300");
        b.goodsPayment.setText(collect);
        // Focusing the address and then the sender name makes the address lose focus, which starts
        // the lookup; the await blocks until fenbodi shows 上海分拨中心.
        b.addresseeAddress.getEditText().requestFocus();
        b.senderName.requestFocus();
        TestSupport.await("the site found by address", () -> "上海分拨中心".equals(b.fenbodi.getText().toString()));
        return b;
    }

    @Test
    public void walkInCustomerWaybillIsSavedUploadedAndOfferedForPrinting() throws Exception {
        // An empty collection amount sends the waybill without any cash-on-delivery value.
        fillAndSubmit("");
        TestSupport.await("upload", () -> !server.store().uploaded("k8uploadBill").isEmpty());
        JSONObject sent = server.store().uploaded("k8uploadBill").get(0);
        assertEquals("H1001000101", sent.getString("billCode"));
        // The dispatch site comes from the address lookup done in fill, not from anything typed.
        assertEquals("H上海浦东", sent.getString("dispatchSite"));
        assertEquals("杭州录单", sent.getString("scanType"));
        // A count of 2 yields two sub-codes: the bill code followed by 001 and 002, each closed by
        // semicolons, with a leading semicolon.
        assertEquals(";H1001000101001;H1001000101002;", sent.getString("billCodeSub"));
        // Accepting the print offer starts BluetoothPrintActivity with the waybill under "ludan"
        // and finishes the pickup screen.
        LuDanSteps.printOptions().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent print = LuDanSteps.started(activity, BluetoothPrintActivity.class);
        assertEquals("H1001000101", ((LuDanInfo) print.getSerializableExtra("ludan")).getBillCode());
        assertTrue(activity.isFinishing());
        List<LuDanInfo> saved = LuDanSteps.saved();
        assertEquals(1, saved.size());
        // Exactly one local row is saved, and it is marked as uploaded and as electronic.
        assertEquals("1", saved.get(0).getIsupload());
        assertEquals("1", saved.get(0).getBlElectronic());
        // The ID card row records scan type "12" and the simulated fix, with longitude as x and
        // latitude as y; the files at both photo paths must exist on disk.
        IdCardInfo card = DbUtilsHelper.getDbUtils(activity).findFirst(Selector.from(IdCardInfo.class));
        assertEquals("12", card.getScanType());
        assertEquals("330106199001011234", card.getCard_id());
        assertEquals("120.13", card.getAddress_x());
        assertEquals("30.27", card.getAddress_y());
        assertTrue(new File(card.getEnd_pic()).exists() && new File(card.getGoods_pic()).exists());
    }

    @Test
    public void collectionAboveTheDestinationSitesLimitIsRefused() {
        // 5000 is above the 3000 limit that the toast names for the 上海 destination, so nothing is
        // uploaded.
        fillAndSubmit("5000");
        TestSupport.pump(300);
        assertEquals("[上海]代收金额不能大于3000", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().uploaded("k8uploadBill").isEmpty());
    }

    @Test
    public void waybillWithoutReceiverAddressIsRefused() {
        HzLuDanBinding b = fill("");
        // The address is cleared after the lookup has filled the site, so the refusal comes from
        // the empty address alone.
        b.addresseeAddress.setEditText("");
        b.complete.performClick();
        TestSupport.pump(1000);
        assertEquals("收件地址不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().uploaded("k8uploadBill").isEmpty());
    }

    @Test
    public void goodsValueWithCentsFrom4000IsInsuredAtThatValue() {
        HzLuDanBinding b = fill("");
        b.goodsMoney.setText("4000.5");
        b.complete.performClick();
        TestSupport.await("upload", () -> !server.store().uploaded("k8uploadBill").isEmpty());
        assertEquals("4000.5", server.store().uploaded("k8uploadBill").get(0).getString("insuredValue"));
    }

    @Test
    public void billAnotherDeviceAlreadyEnteredIsRefusedByTheServer() throws Exception {
        // The record handed to TestSupport.dispose for k8uploadBill carries the same billCode,
        // H1001000101, as this waybill; the server then answers with the duplicate toast.
        TestSupport.dispose("k8uploadBill", "[{\"id\":\"w9\",\"billCode\":\"H1001000101\",\"sendSiteCode\":\"1001\",\"count\":\"1\"}]");
        fillAndSubmit("");
        TestSupport.await("the server's answer", () -> "主单号或子单号重复!".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one upload attempt is made, no local row is saved and the screen stays open, so
        // the refused waybill can be corrected.
        assertEquals(1, server.store().uploaded("k8uploadBill").size());
        assertTrue(LuDanSteps.saved().isEmpty());
        assertFalse(activity.isFinishing());
    }
}

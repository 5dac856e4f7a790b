/*
 * Runs each bag, vehicle and seal scanning screen through ScanScreenTestBase's open, capture,
 * enter and scanFlow helpers, giving each screen the header fields it needs, then checks the
 * OptInfo rows that were saved. The loading and unloading tests also check that a second row (发件
 * or 到件) is written and linked to the first scan row through id2. The two seal screens take their
 * people from FcsmPersonActivity, and pickPeople hands that result back by hand.
 */
package cn.com.elmelor.kdy.ui.activity;

import static cn.com.elmelor.kdy.TestSupport.pick;
import static cn.com.elmelor.kdy.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.com.elmelor.kdy.db.OptInfo;
import cn.com.elmelor.kdy.huisen.R;

/** The Work tab's 装拆袋, 装卸车 and 解封车 dialogs: bags, loading/unloading, sealing/unsealing. */
@RunWith(RobolectricTestRunner.class)
public class BagCarSealScanTest extends ScanScreenTestBase {
    /**
     * Passed to scanFlow as its last argument, a step that does nothing.
     */
    private static final Runnable NOTHING = () -> { };
    /**
     * The row view holding each scanned code, and the row view that deletes it, passed to scanFlow
     * for every list.
     */
    private static final int LIST = R.id.item_sjsm_txt1;
    private static final int DELETE = R.id.item_sjsm_lyde1;

    private static Intent option(String type) {
        // The forward screens (bagging, loading, sealing) get "1" under
        // WtjcxActivity.queryTypeKey, and the reverse screens get "0".
        return new Intent().putExtra(WtjcxActivity.queryTypeKey, type);
    }

    @Test
    public void bagging() throws Exception {
        ZdsmActivity a = open(ZdsmActivity.class, option("1"));
        capture(a, R.id.activity_bag_number, "B10000001");
        scanFlow(a, OptInfo.class, "装袋", R.id.activity_zdsm_listview, LIST, DELETE,
                "H1000000001", "H1000000002", true, "运单编号错误", NOTHING);
        // The bag number is saved in column3 of the 装袋 row.
        assertEquals("B10000001", rows(OptInfo.class, "装袋").get(0).getColumn3());
    }

    @Test
    public void baggingRefusesABagOffTheRule() throws Exception {
        ZdsmActivity a = open(ZdsmActivity.class, option("1"));
        // H10000001 is refused as a bag number: confirming gives 请输入正确的袋号 and saves no row.
        enter(a, R.id.activity_bag_number, "H10000001");
        enter(a, BILL, "H1000000001");
        confirm(a);
        assertEquals("请输入正确的袋号", toast());
        assertEquals(0, rows(OptInfo.class, "装袋").size());
    }

    @Test
    public void unbagging() throws Exception {
        CdsmActivity a = open(CdsmActivity.class, option("0"));
        pick(a, R.id.activity_cdsm_pre_site, "H杭州萧山");
        // Entered in lower case; the saved row reads B10000001, so the bag number is upper-cased.
        enter(a, R.id.activity_bag_number, "b10000001");
        scanFlow(a, OptInfo.class, "拆袋", R.id.activity_cdsm_listview, LIST, DELETE,
                "H1000000001", "H1000000002", true, "运单编号错误", NOTHING);
        OptInfo row = rows(OptInfo.class, "拆袋").get(0);
        // The row keeps the previous site's name in preOrNext and its code, 1002, in
        // preOrNextCode.
        assertEquals("B10000001 H杭州萧山 1002", row.getColumn3() + " " + row.getPreOrNext() + " " + row.getPreOrNextCode());
    }

    @Test
    public void loading() throws Exception {
        ZcsmActivity a = open(ZcsmActivity.class, option("1"));
        capture(a, R.id.id_car_number, "C1001");
        pick(a, R.id.activity_zcsm_next_site, "H上海浦东");
        // The second code is a bag number, B10000001, and the screen accepts it like a bill code.
        scanFlow(a, OptInfo.class, "装车", R.id.activity_zcsm_listview, LIST, DELETE,
                "H1000000001", "B10000001", true, "运单编号错误", NOTHING);
        OptInfo dispatch = rows(OptInfo.class, "发件").get(0);
        assertEquals(1, rows(OptInfo.class, "发件").size());
        // A single 发件 row is written, and its id2 is the id of the first 装车 row. It carries the
        // car number, the next site's code 2001 and 汽运.
        assertEquals(rows(OptInfo.class, "装车").get(0).getId(), dispatch.getId2());
        assertEquals("C1001 2001 汽运", dispatch.getColumn5() + " " + dispatch.getPreOrNextCode() + " " + dispatch.getClasss());
    }

    @Test
    public void unloading() throws Exception {
        XcsmActivity a = open(XcsmActivity.class, option("0"));
        // Entered in lower case; the 到件 row stores C1001, with the previous site's code 9001.
        enter(a, R.id.id_car_number, "c1001");
        pick(a, R.id.id_xcsm_pre_site, "H杭州分拨中心");
        scanFlow(a, OptInfo.class, "卸车", R.id.id_xcsm_listview, LIST, DELETE,
                "H1000000001", "H1000000002", true, "运单编号错误", NOTHING);
        OptInfo arrival = rows(OptInfo.class, "到件").get(0);
        assertEquals(1, rows(OptInfo.class, "到件").size());
        assertEquals(rows(OptInfo.class, "卸车").get(0).getId(), arrival.getId2());
        assertEquals("C1001 9001", arrival.getColumn5() + " " + arrival.getPreOrNextCode());
    }

    /** Loaders picked on FcsmPersonActivity, the province from the grid, the seal code typed and scanned. */
    @Test
    public void sealing() throws Exception {
        FcsmActivity a = open(FcsmActivity.class, option("1"));
        pickPeople(a, R.id.id_fcsm_person, "钱七", "孙八");
        assertEquals("钱七;孙八", text(a, R.id.id_fcsm_person));
        enter(a, R.id.id_car_number, "C1001");
        a.findViewById(R.id.id_select_plate_number).performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.id_dialog_grid);
        // Grid item 0 supplies the province. With a12345 typed after it, the plate is saved as
        // 浙A12345, upper-cased after that province.
        shadowOf(grid).performItemClick(0);
        enter(a, R.id.id_plate_number, "a12345");
        scanFlow(a, OptInfo.class, "封车", R.id.id_fcsm_listview, LIST, DELETE,
                "F10000001", "F10000002", false, "请输入正确的封车条码", NOTHING);
        OptInfo row = rows(OptInfo.class, "封车").get(0);
        // Two people picked are saved together in recMan, joined by a semicolon.
        assertEquals("钱七;孙八 C1001 浙A12345", row.getRecMan() + " " + row.getColumn5() + " " + row.getColumn4());
    }

    @Test
    public void sealingRefusesAPlateOffTheRule() throws Exception {
        FcsmActivity a = open(FcsmActivity.class, option("1"));
        pickPeople(a, R.id.id_fcsm_person, "钱七");
        enter(a, R.id.id_car_number, "C1001");
        // A1234, entered without a province chosen, is refused with 请输入正确的车牌号 and no 封车 row is
        // saved.
        enter(a, R.id.id_plate_number, "A1234");
        enter(a, BILL, "F10000001");
        confirm(a);
        assertEquals("请输入正确的车牌号", toast());
        assertEquals(0, rows(OptInfo.class, "封车").size());
    }

    @Test
    public void unsealing() throws Exception {
        JfcsmActivity a = open(JfcsmActivity.class, option("0"));
        pickPeople(a, R.id.id_jfcsm_person, "孙八");
        capture(a, R.id.id_car_number, "C1002");
        capture(a, R.id.id_plate_number, "沪B54321");
        // Capturing a full plate, 沪B54321, sets the province selector to 沪 from its first
        // character.
        assertEquals("沪", text(a, R.id.id_select_plate_number));
        scanFlow(a, OptInfo.class, "解封车", R.id.id_jcsm_listview, LIST, DELETE,
                "F10000001", "F10000002", false, "请输入正确的封车条码", NOTHING);
        OptInfo row = rows(OptInfo.class, "解封车").get(0);
        assertEquals("孙八 C1002 沪B54321", row.getRecMan() + " " + row.getColumn5() + " " + row.getColumn4());
    }

    /** Runs FcsmPersonActivity from the screen's person field and hands its result back. */
    private void pickPeople(Activity a, int personId, String... names) {
        a.findViewById(personId).performClick();
        // Robolectric does not pass results between activities by itself. The intent started for a
        // result is opened as its own activity, and its result is given back through
        // receiveResult.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        FcsmPersonActivity picker = open(FcsmPersonActivity.class, started.intent);
        for (String name : names) {
            pick(picker, R.id.activity_fcsm_person_custom, name);
        }
        // Each name picked adds one row to the picker's list.
        assertEquals(names.length, picker.<ListView>findViewById(R.id.activity_fcsm_person_listview).getAdapter().getCount());
        picker.findViewById(R.id.view_confirm_btn_sure).performClick();
        shadowOf(a).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Runs the work posted by the result, so the person field shows the names before the
        // caller reads it.
        idle();
    }
}

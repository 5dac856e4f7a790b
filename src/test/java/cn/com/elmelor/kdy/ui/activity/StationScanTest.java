/*
 * Tests each single-station scan screen through ScanScreenTestBase. Each test opens the screen and
 * makes the picks the screen needs with TestSupport.pick: a person, station, reason, company or
 * site. It then runs scanFlow and checks the saved row's fields that came from those picks.
 * Screens that answer EventBus codes pass series as true; the sign-off screens and transfer entry
 * pass false and take the code through the single capture. Separate tests cover the series scanner
 * handing codes back to 收件, a sign-off that waits for confirmation when the bill has a receipt,
 * and a bill code read by zxing from an album picture, with MediaStore shadowed.
 */
package cn.com.elmelor.kdy.ui.activity;

import static cn.com.elmelor.kdy.TestSupport.pick;
import static cn.com.elmelor.kdy.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.com.elmelor.kdy.TestSupport;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.db.LcjInto;
import cn.com.elmelor.kdy.db.OptInfo;
import cn.com.elmelor.kdy.db.ZjlrInfo;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.view.input.CustomEditText;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

/** The one-station scans of the Work tab: 收件, 发件, 到件, 派件, 到派件, 签收, 指定签收, 留仓件, 转件录入. */
@RunWith(RobolectricTestRunner.class)
public class StationScanTest extends ScanScreenTestBase {
    /**
     * Given to scanFlow by screens that need no field filled again before each entry.
     */
    private static final Runnable NOTHING = () -> { };

    @Test
    public void receiptScan() throws Exception {
        SjsmActivity a = open(SjsmActivity.class, new Intent());
        pick(a, R.id.activity_sjsm_cust_person, "钱七");
        scanFlow(a, OptInfo.class, "收件", R.id.activity_sjsm_listview, R.id.item_sjsm_txt1, R.id.item_sjsm_lyde1,
                "H1000000001", "H1000000002", true, "运单编号错误", NOTHING);
        // The picked collector's code is stored on the saved row.
        assertEquals("1001003", rows(OptInfo.class, "收件").get(0).getRecManCode());
    }

    @Test
    public void seriesScannerHandsCodesToTheScreen() throws Exception {
        SjsmActivity a = open(SjsmActivity.class, new Intent());
        pick(a, R.id.activity_sjsm_cust_person, "钱七");
        // The bill field's icon starts SeriesScanActivity for result; opening it from that same
        // intent lets it post its codes back to this screen.
        a.<CustomEditText>findViewById(BILL).getImageView().performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        SeriesScanActivity scanner = open(SeriesScanActivity.class, started.intent);
        // The first entry of the code is saved and reported as success with a count of one.
        typeIntoScanner(scanner, "H1000000003");
        assertEquals("成功: H1000000003", text(scanner, R.id.id_series_scan_last));
        assertEquals("已扫描 1 件", text(scanner, R.id.id_series_scan_count));
        // The same code again is reported as failed, and the list still holds a single row.
        typeIntoScanner(scanner, "H1000000003");
        assertEquals("失败: H1000000003", text(scanner, R.id.id_series_scan_last));
        assertRows(a, OptInfo.class, "收件", R.id.activity_sjsm_listview, R.id.item_sjsm_txt1, "H1000000003");
    }

    private static void typeIntoScanner(SeriesScanActivity scanner, String code) {
        scanner.<EditText>findViewById(R.id.id_series_scan_input).setText(code);
        scanner.findViewById(R.id.id_series_scan_sure).performClick();
        // Drains the looper so the scanner's post reaches the screen and its answer comes back
        // before the test asserts.
        idle();
    }

    @Test
    public void dispatchScan() throws Exception {
        FjsmActivity a = open(FjsmActivity.class, new Intent());
        pick(a, R.id.activity_fjsm_custom_station, "H杭州萧山");
        scanFlow(a, OptInfo.class, "发件", R.id.activity_fjsm_listview, R.id.item_fjsm_txt1, R.id.item_fjsm_lydel,
                "H1000000001", "H1000000002", true, "请输入正确的运单编号", NOTHING);
        OptInfo row = rows(OptInfo.class, "发件").get(0);
        // Station code, station name and class are joined so one assertion checks all three.
        assertEquals("1002 H杭州萧山 汽运", row.getPreOrNextCode() + " " + row.getPreOrNext() + " " + row.getClasss());
        // Both counters read 1 at the end of the flow, when one row remains.
        assertEquals("1", text(a, R.id.total_number));
        assertEquals("1", text(a, R.id.main_number));
    }

    @Test
    public void arrivalScan() throws Exception {
        DjsmActivity a = open(DjsmActivity.class, new Intent());
        pick(a, R.id.activity_djsm_custom_station, "H杭州萧山");
        scanFlow(a, OptInfo.class, "到件", R.id.activity_djsm_listview, R.id.item_djsm_txt1, R.id.item_djsm_lydel,
                "H1000000001", "H1000000002", true, "请输入正确的运单编号", NOTHING);
        assertEquals("1002", rows(OptInfo.class, "到件").get(0).getPreOrNextCode());
    }

    @Test
    public void deliveryScan() throws Exception {
        PjsmActivity a = open(PjsmActivity.class, new Intent());
        pick(a, R.id.activity_pjsm_custom_person, "孙八");
        scanFlow(a, OptInfo.class, "派件", R.id.activity_pjsm_listview, R.id.item_pjsm_txt1, R.id.item_pjsm_lydel,
                "H1000000001", "H1000000002", true, "请输入正确的运单编号", NOTHING);
        assertEquals("1001004", rows(OptInfo.class, "派件").get(0).getRecManCode());
    }

    @Test
    public void arrivalAndDeliveryScan() throws Exception {
        DPjsmActivity a = open(DPjsmActivity.class, new Intent());
        pick(a, R.id.activity_djsm_custom_station, "H杭州萧山");
        pick(a, R.id.activity_dpjsm_custom_person, "孙八");
        // This screen saves the scan under 派件 and also writes a 到件 row, so both tables are
        // checked.
        scanFlow(a, OptInfo.class, "派件", R.id.activity_djsm_listview, R.id.item_djsm_txt1, R.id.item_djsm_lydel,
                "H1000000001", "H1000000002", true, "请输入正确的运单编号", NOTHING);
        OptInfo arrival = rows(OptInfo.class, "到件").get(0);
        // Only one arrival row remains, and the 派件 row's id2 points at that arrival's id.
        assertEquals(1, rows(OptInfo.class, "到件").size());
        assertEquals(arrival.getId(), rows(OptInfo.class, "派件").get(0).getId2());
    }

    @Test
    public void signOffScan() throws Exception {
        QssmActivity a = open(QssmActivity.class, new Intent());
        // Sign-off uses 14-character codes through the single capture, and the signer's name is
        // typed again before each entry.
        scanFlow(a, OptInfo.class, "签收", R.id.activity_qssm_listview, R.id.item_qssm_txt1, R.id.item_qssm_lydel,
                "H1000000000001", "H1000000000002", false, "请输入正确的运单编号",
                () -> enter(a, R.id.activity_zdqs_custom_name, "王先生"));
        assertEquals("王先生", rows(OptInfo.class, "签收").get(0).getSignName());
    }

    /** A main bill is looked up first; one with a receipt is saved only after the user confirms. */
    @Test
    public void signOffOfBillWithReceiptAsksFirst() throws Exception {
        // Uploads a bill that has a receipt to the stub server synchronously, so the screen's bill
        // lookup can find it.
        RequestParams bill = new RequestParams();
        bill.addBodyParameter("methodId", "k8uploadBill");
        bill.addBodyParameter("data", "[{\"id\":\"b1\",\"billCode\":\"H2000000001\",\"sendSiteCode\":\"1001\",\"receipt\":\"R2000000001\"}]");
        new HttpUtils().sendSync(HttpRequest.HttpMethod.POST, ApiUrls.oddppsDisposeUrl, bill);
        QssmActivity a = open(QssmActivity.class, new Intent());
        enter(a, R.id.activity_zdqs_custom_name, "王先生");
        enter(a, BILL, "H2000000001");
        confirm(a);
        // The lookup answers asynchronously, so the test waits until the latest dialog is the
        // alert.
        TestSupport.await("bill lookup", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("该票货物有回单", shadowOf(dialog).getMessage().toString());
        // Nothing is saved while the dialog is still open.
        assertEquals(0, rows(OptInfo.class, "签收").size());
        // Only the positive button leads to the row being saved.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertRows(a, OptInfo.class, "签收", R.id.activity_qssm_listview, R.id.item_qssm_txt1, "H2000000001");
    }

    /** The album's picture: Robolectric's decoder hands back a blank one, so the chosen bitmap is returned. */
    @Implements(MediaStore.Images.Media.class)
    public static class PictureFromFile {
        /**
         * Static because the shadow method is static; the test sets it before the screen reads the
         * picture, and it is not reset afterwards.
         */
        static Bitmap chosen;

        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) {
            // Ignores the resolver and the Uri, so any delivered Uri yields the chosen bitmap.
            return chosen;
        }
    }

    /** The single scan, MipcaCaptureActivity, reads the bill code from a chosen picture through zxing. */
    @Test
    @Config(shadows = PictureFromFile.class)
    public void signOffCodeReadFromAPicture() throws Exception {
        // Draws a CODE_128 barcode of the code into an ARGB bitmap of the matrix's size, black for
        // set modules and white elsewhere.
        BitMatrix bars = new MultiFormatWriter().encode("H1000000000005", BarcodeFormat.CODE_128, 300, 80);
        Bitmap picture = Bitmap.createBitmap(bars.getWidth(), bars.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < bars.getWidth(); x++) {
            for (int y = 0; y < bars.getHeight(); y++) {
                picture.setPixel(x, y, bars.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        PictureFromFile.chosen = picture;
        // Only this file's Uri is handed to the capture screen; the shadowed getBitmap answers
        // with the chosen bitmap for any Uri.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "code.png");
        QssmActivity a = open(QssmActivity.class, new Intent());
        enter(a, R.id.activity_zdqs_custom_name, "王先生");
        a.<CustomEditText>findViewById(BILL).getImageView().performClick();
        ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
        MipcaCaptureActivity capture = open(MipcaCaptureActivity.class, scan.intent);
        // The action bar's feature button starts the album picker for result.
        capture.findViewById(R.id.id_actionbar_theme2_feature).performClick();
        ShadowActivity.IntentForResult album = shadowOf(capture).getNextStartedActivityForResult();
        // Answering with the file's Uri makes the capture screen decode the picture and finish
        // with the code.
        shadowOf(capture).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertTrue(capture.isFinishing());
        // The capture screen's own result code and intent are passed back to the sign-off screen
        // under the original request.
        shadowOf(a).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        idle();
        assertRows(a, OptInfo.class, "签收", R.id.activity_qssm_listview, R.id.item_qssm_txt1, "H1000000000005");
    }

    @Test
    public void designatedSignOffScan() throws Exception {
        ZdqsActivity a = open(ZdqsActivity.class, new Intent());
        pick(a, R.id.activity_zdqs_custom_person, "钱七");
        scanFlow(a, OptInfo.class, "签收", R.id.activity_zdqs_listview, R.id.item_zdqs_txt1, R.id.item_zdqs_lydel,
                "H1000000001", "H1000000002", false, "请输入正确的运单编号",
                () -> enter(a, R.id.activity_zdqs_custom_name, "王先生"));
        // The picked person is saved in the row's dispatcher name field.
        assertEquals("钱七", rows(OptInfo.class, "签收").get(0).getDispachName());
    }

    @Test
    public void heldParcelScan() throws Exception {
        LcjsmActivity a = open(LcjsmActivity.class, new Intent());
        pick(a, R.id.activity_lcjsm_type, "地址不详");
        // Held parcels go to their own table, LcjInto, and B10000001 must pass this screen's code
        // rule, since the flow expects 200 for it.
        scanFlow(a, LcjInto.class, "留仓件", R.id.activity_lcjsm_listview, R.id.item_sjsm_txt1, R.id.item_sjsm_lyde1,
                "H1000000001", "B10000001", true, "运单编号错误", NOTHING);
        // The picked reason is saved as the row's remark.
        assertEquals("地址不详", rows(LcjInto.class, "留仓件").get(0).getRemark());
    }

    @Test
    public void transferEntry() throws Exception {
        ZjlrActivity a = open(ZjlrActivity.class, new Intent());
        // Company, transfer site, remark and the transfer code, answered through that field's
        // capture, are set once before the flow; scanFlow only drives the bill field.
        pick(a, R.id.activity_zjlr_custom_company, "顺丰速运");
        pick(a, R.id.activity_zjlr_custom_site, "H上海浦东");
        a.<EditText>findViewById(R.id.activity_zjlr_remark).setText("客户要求");
        capture(a, R.id.activity_zjlr_erweima, "SF100200300");
        scanFlow(a, ZjlrInfo.class, "转件", R.id.activity_zjlr_listview, R.id.item_sjsm_txt1, R.id.item_sjsm_lyde1,
                "H1000000001", "H1000000002", false, "请输入正确的星海单号", NOTHING);
        ZjlrInfo row = rows(ZjlrInfo.class, "转件").get(0);
        // All three transfer fields come from the setup made before the flow.
        assertEquals("顺丰速运 H上海浦东 SF100200300", row.getExpressName() + " " + row.getTransferSite() + " " + row.getTransferCode());
    }
}

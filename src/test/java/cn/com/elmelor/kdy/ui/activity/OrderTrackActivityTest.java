/*
 * Robolectric tests of the bill-tracking screen against a local stub server that the app reaches
 * as its proxy. Each test first puts a bill on the server through TestSupport.dispose. It then
 * drives OrderTrackActivity by typing or passing a bill number and waits for the track list to
 * fill. From there it follows the row's site link into the site-detail screen and the 详情 button
 * into the bill-detail screen. The HiddenColor shadow is installed for the whole class, so empty
 * colour strings in track rows never reach the real colour parser. The picture test opens the
 * image viewer directly.
 */
package cn.com.elmelor.kdy.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import cn.com.elmelor.kdy.TestSupport;
import cn.com.elmelor.kdy.bean.NameAndValue;
import cn.com.elmelor.kdy.db.BillInfo;
import cn.com.elmelor.kdy.db.DbUtilsHelper;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.view.input.CustomEditText;
import com.lidroid.xutils.db.sqlite.Selector;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = OrderTrackActivityTest.HiddenColor.class)
public class OrderTrackActivityTest {

    /**
     * Bill seeded in tracksAScannedBill; its local history row is later looked up under this code
     * with "_01" appended.
     */
    private static final String BILL = "H1001000001";
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // The stub server is started before sign-in and sync, so both calls already go through it
        // as the proxy.
        server = StubServer.start(0).useAsProxy();
        TestSupport.signIn();
        TestSupport.sync();
    }

    @After
    public void stopServer() {
        // Stopped after every test, so the next test starts from a fresh server.
        server.stop();
    }

    /** Work tab 快件跟踪: typed bill → its track, the site link → site detail, 详情 → the bill's detail. */
    @Test
    public void tracksAScannedBill() throws Exception {
        // One uploaded record from site 1001; the await below expects two track rows once this
        // upload and the receive on the next line are both recorded.
        TestSupport.dispose("k8uploadBill", "[{\"id\":\"w1\",\"billCode\":\"" + BILL + "\",\"sendSiteCode\":\"1001\","
                + "\"registerSite\":\"H杭州西湖\",\"optTime\":\"2024-03-01 09:00:00\",\"receiverName\":\"马丽\",\"count\":\"1\"}]");
        TestSupport.receive(true, BILL);
        OrderTrackActivity track = Robolectric.buildActivity(OrderTrackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderTrackActivity.class)).setup().get();
        ((CustomEditText) track.findViewById(R.id.view_edittext_erweima)).setText(BILL);
        track.findViewById(R.id.id_order_track_inquiry).performClick();
        ListView list = track.findViewById(R.id.activity_order_track_listview);
        // The inquiry answers asynchronously, so the test polls until the adapter exists and holds
        // exactly two rows.
        TestSupport.await("track", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(BILL, TestSupport.text(track, R.id.id_order_track_number));
        assertEquals(View.VISIBLE, track.findViewById(R.id.id_order_track_bill_ll).getVisibility());
        // The inquiry also stores the bill locally, keyed by the bill code plus "_01".
        assertNotNull(DbUtilsHelper.getDbUtils(track).findFirst(Selector.from(BillInfo.class).where("id", "=", BILL + "_01")));

        // Row 1 carries the site link; its text must name the registering site given in the seeded
        // record.
        assertTrue(tapSite(list, 1).contains("H杭州西湖"));
        // Tapping the link starts a site query first, and the detail screen is only launched once
        // that query answers.
        TestSupport.await("site query", () -> shadowOf(track).peekNextStartedActivity() != null);
        ServicePlaceDetailActivity site = TestSupport.next(track, ServicePlaceDetailActivity.class).get();
        // The phone number arrives asynchronously, so the test polls for it before checking the
        // site number.
        TestSupport.await("site detail", () -> "0571-88880001".equals(TestSupport.text(site, R.id.service_place_detail_phone)));
        assertEquals("1001", TestSupport.text(site, R.id.service_place_number));

        track.findViewById(R.id.id_order_track_detail).performClick();
        PjqdDetailActivity detail = TestSupport.next(track, PjqdDetailActivity.class).get();
        ListView rows = detail.findViewById(R.id.id_pjqd_detail_lv);
        TestSupport.await("bill detail", () -> rows.getAdapter().getCount() > 2);
        // Positions 2 and 14 of the detail list hold the site's contact phone and the receiver
        // name from the seeded record.
        assertEquals("0571-88880001", ((NameAndValue) rows.getAdapter().getItem(2)).getContent());
        assertEquals("马丽", ((NameAndValue) rows.getAdapter().getItem(14)).getContent());
    }

    /** A track row's picture, opened with the Intent its (hidden-labelled) image link sends. */
    @Test
    public void showsATrackPicture() {
        // The extra key is the empty string, matching the Intent a track row's image link sends.
        ImageDisplayActivity image = Robolectric.buildActivity(ImageDisplayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImageDisplayActivity.class)
                        .putExtra("", "http://login.cdnhost.example:9889/lbpic/img/sign1.png")).setup().get();
        ImageView view = image.findViewById(R.id.id_image_display_view);
        // The image loads asynchronously; once it is drawn, the progress indicator must be gone.
        TestSupport.await("picture", () -> view.getDrawable() != null);
        assertEquals(View.GONE, image.findViewById(R.id.id_image_display_progress).getVisibility());
    }

    /** Taps the site link in a track row; returns the row's text. */
    private static String tapSite(ListView list, int row) {
        // Builds a fresh row view from the adapter instead of reading the ListView's children,
        // which need not be laid out yet.
        TextView content = list.getAdapter().getView(row, null, list).findViewById(R.id.item_order_track_txt2);
        Spanned text = (Spanned) content.getText();
        // Calls onClick on the first ClickableSpan directly, with the TextView as the clicked
        // widget; the row's full text is returned for assertions.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);
        return text.toString();
    }

    /**
     * Opens the track screen the way a scan does, with the code in the "result" extra, so the
     * lookup runs without typing or tapping the inquiry button.
     */
    private static OrderTrackActivity scanned(String bill) {
        return Robolectric.buildActivity(OrderTrackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderTrackActivity.class).putExtra("result", bill)).setup().get();
    }

    /** A scanned bill nobody has recorded: nothing to track, and no history row; a site the server doesn't know. */
    @Test
    public void refusesAnUnknownBillOrSite() throws Exception {
        OrderTrackActivity track = scanned("H1001999999");
        // An unrecorded bill yields this toast, the bill panel stays hidden, and nothing is
        // written to the local BillInfo table.
        TestSupport.await("refusal", () -> "当前输入订单还未录入!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, track.findViewById(R.id.id_order_track_bill_ll).getVisibility());
        assertEquals(null, DbUtilsHelper.getDbUtils(track).findFirst(Selector.from(BillInfo.class).where("billCode", "=", "H1001999999")));

        // A second bill with a single server record, so its track has one row, whose site link is
        // tapped.
        TestSupport.dispose("k8uploadBill", "[{\"id\":\"w2\",\"billCode\":\"H1001000002\",\"sendSiteCode\":\"1001\","
                + "\"registerSite\":\"H宁波北仑\",\"optTime\":\"2024-03-01 09:00:00\",\"count\":\"1\"}]");
        OrderTrackActivity other = scanned("H1001000002");
        ListView list = other.findViewById(R.id.activity_order_track_listview);
        TestSupport.await("track", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        tapSite(list, 0);
        // The server has no data for this site, so the screen toasts and starts no activity.
        TestSupport.await("no site", () -> "查询不到该网点相关数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(other).getNextStartedActivity());
    }

    /** The track rows' text colours are hidden strings (""): read them as black, any other colour as usual. */
    @Implements(Color.class)
    public static class HiddenColor {
        @Implementation
        protected static int parseColor(String color) {
            // Empty strings map to black; any other value goes through the reflector to the real
            // Color.parseColor, bypassing this shadow so the call does not recurse.
            return color.isEmpty() ? Color.BLACK : reflector(ColorReflector.class).parseColor(color);
        }

        @ForType(Color.class)
        interface ColorReflector {
            @Static
            @Direct
            int parseColor(String color);
        }
    }
}

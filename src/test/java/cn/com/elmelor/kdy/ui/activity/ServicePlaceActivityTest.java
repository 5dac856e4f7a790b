/*
 * Drives the service range screen against the stub server after sign-in and sync. Each test works
 * through the screen's one ListView, whose adapter changes as the user goes from provinces to
 * cities to sites. The data arrive asynchronously. For that reason pick retries until the adapter
 * exists and the name can be found and clicked, and the assertions wait through TestSupport.await.
 * search chooses the query kind in the spinner, types the text and taps find. history then reads
 * the BillInfo row that a successful query leaves behind, keyed by the text, an underscore and a
 * two-digit type.
 */
package cn.com.elmelor.kdy.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.elmelor.kdy.TestSupport;
import cn.com.elmelor.kdy.bean.ServicePlaceBean;
import cn.com.elmelor.kdy.db.BillInfo;
import cn.com.elmelor.kdy.db.DbUtilsHelper;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.view.input.CustomEditText;
import stubserver.StubServer;

/** 服务范围查询: province → city → site → detail, search by dispatch range, and the address lookup. */
@RunWith(RobolectricTestRunner.class)
public class ServicePlaceActivityTest {

    private StubServer server;
    private ServicePlaceActivity place;
    /**
     * The one list reused at every drill-down level: provinces, cities and sites.
     */
    private ListView list;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0).useAsProxy();
        TestSupport.signIn();
        TestSupport.sync();
        place = Robolectric.buildActivity(ServicePlaceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ServicePlaceActivity.class)).setup().get();
        list = place.findViewById(R.id.id_service_place_list);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Taps the name in the grouped province/city list. */
    private void pick(String name) {
        // The adapter is checked first because tap calls getAdapter on it; tap gives false until
        // the name is on screen, so await keeps trying.
        TestSupport.await(name, () -> list.getAdapter() != null && tap(name));
    }

    private boolean tap(String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each grouped row is built fresh from the adapter; its names container holds one
            // TextView per province or city.
            ViewGroup names = list.getAdapter().getView(i, null, list).findViewById(R.id.item_srfa_city_district);
            for (int j = 0; j < names.getChildCount(); j++) {
                if (name.equals(((TextView) names.getChildAt(j)).getText().toString())) {
                    // Only the first match is clicked; performClick gives true only when a click
                    // listener ran, so a name with no listener keeps the await retrying.
                    return names.getChildAt(j).performClick();
                }
            }
        }
        return false;
    }

    private String siteAt(int position) {
        // The cast holds only at the site level, where the adapter's items are ServicePlaceBean.
        return ((ServicePlaceBean) list.getAdapter().getItem(position)).getSiteName();
    }

    private void search(int kind, String text) {
        ((Spinner) place.findViewById(R.id.id_service_place_spinner)).setSelection(kind);
        TestSupport.pump(50);
        ((CustomEditText) place.findViewById(R.id.view_edittext_erweima)).setText(text);
        place.findViewById(R.id.id_service_place_find).performClick();
    }

    private BillInfo history(String code, String type) throws Exception {
        // Gives null when no history row exists; for example, text 萧山区 with type 04 is looked up
        // as id 萧山区_04.
        return DbUtilsHelper.getDbUtils(place).findFirst(Selector.from(BillInfo.class).where("id", "=", code + "_" + type));
    }

    /** 服务 menu 服务范围: 浙江省 → 杭州市 → its H sites → a site's detail. */
    @Test
    public void drillsDownToASite() {
        pick("浙江省");
        pick("杭州市");
        TestSupport.await("sites", () -> list.getAdapter().getCount() == 3 && siteAt(0).equals("H杭州西湖"));
        // Position 1 is the second site, which the detail below must show as H杭州萧山.
        list.performItemClick(null, 1, 1);
        ServicePlaceDetailActivity detail = TestSupport.next(place, ServicePlaceDetailActivity.class).get();
        // The detail fills in asynchronously, so the test waits for the dispatch field before
        // reading the other fields.
        TestSupport.await("detail", () -> "萧山区".equals(TestSupport.text(detail, R.id.service_place_dispatch_find)));
        assertEquals("H杭州萧山", TestSupport.text(detail, R.id.service_place_site_name));
        assertEquals("允许到付；不可签回单", TestSupport.text(detail, R.id.service_place_value_service));
    }

    /** Search by dispatch range lists the sites serving it and keeps the query in the history. */
    @Test
    public void searchesByDispatchRange() throws Exception {
        search(0, "萧山区");
        TestSupport.await("range", () -> list.getAdapter().getCount() == 1 && siteAt(0).equals("H杭州萧山"));
        // Type 04 is the history type a dispatch-range search writes.
        assertNotNull(history("萧山区", "04"));

        // A search that finds nothing leaves the old row on screen; tapping it opens nothing.
        search(0, "无此区");
        // pump(2000) gives the empty search time to finish before the tap, so the check sees its
        // effect.
        TestSupport.pump(2000);
        list.performItemClick(null, 0, 0);
        assertNull(shadowOf(place).getNextStartedActivity());
    }

    /** 目的地查询: GIS names the site, the local site table gives its code, then its detail shows. */
    @Test
    public void looksUpAnAddress() throws Exception {
        // Address lookups are written as history type 07.
        search(2, "浙江省杭州市萧山区市心路8号");
        TestSupport.await("site detail", () -> "0571-82220001".equals(TestSupport.text(place, R.id.service_place_detail_phone)));
        assertTrue(TestSupport.text(place, R.id.id_service_gs_siteinfo).contains("1002"));
        assertEquals(View.VISIBLE, place.findViewById(R.id.id_service_GS_layout).getVisibility());
        assertNotNull(history("浙江省杭州市萧山区市心路8号", "07"));
        // Back from the site detail returns to the city list and hides the GIS layout, instead of
        // leaving the screen.
        place.onBackPressed();
        assertEquals(View.VISIBLE, place.findViewById(R.id.id_service_place_city_layout).getVisibility());
        assertEquals(View.GONE, place.findViewById(R.id.id_service_GS_layout).getVisibility());

        search(2, "火星基地1号");
        // The page's state views sit in a group tagged IntentUi; the test waits for its third
        // child, the one shown when no site is found.
        ViewGroup states = place.findViewById(R.id.id_service_place_page).findViewWithTag("IntentUi");
        TestSupport.await("no site", () -> states.getChildAt(2).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, place.findViewById(R.id.id_service_GS_layout).getVisibility());
        // A lookup that finds no site leaves no history row.
        assertNull(history("火星基地1号", "07"));
    }
}

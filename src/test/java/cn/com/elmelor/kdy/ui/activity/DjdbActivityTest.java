/*
 * Checks the arrival comparison screens, DjdbActivity for a site and DjdbTwoActivity for the hub,
 * against stub data set in setUp. That data holds three dispatch records from site 2001, two of
 * them addressed to 1001. A scan reaches a screen as a String posted on the default EventBus. An
 * accepted scan saves a local OptInfo with scan type 到件 and isupload "0", and takes the bill off
 * the expected list. An unknown bill, or a balance below the warning line, is refused with a toast
 * and nothing is saved. lowerBalance edits the stub store's sites before a screen reads the
 * balance.
 */
package cn.com.elmelor.kdy.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.db.sqlite.Selector;
import com.melnodex.lib.ui.pulltorefresh.library.PullToRefreshListView;
import com.melnodex.lib.util.DateUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import cn.com.elmelor.kdy.TestSupport;
import cn.com.elmelor.kdy.db.DbUtilsHelper;
import cn.com.elmelor.kdy.db.OptInfo;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.view.input.CustomEditText;
import stubserver.StubServer;

/** 到件对比 and 到件欠费对比, started as the Work tab's 到件对比 dialog does. */
@RunWith(RobolectricTestRunner.class)
public class DjdbActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0).useAsProxy();
        // 上海浦东 has dispatched two parcels to this site (1001), and one elsewhere.
        String now = DateUtils.getCurrentTime();
        // The current time as scan date keeps the records inside the window that openComparison
        // enters.
        TestSupport.dispose("k8uploadRec", "[" + sent("H2001000001", "1001", now) + "," + sent("H2001000002", "1001", now)
                + "," + sent("H2001000003", "3001", now) + "]");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * One dispatch record: id equals the bill code, the sending site is always 2001, and
     * preOrNextCode is the site it was sent to.
     */
    private static String sent(String bill, String to, String time) {
        return "{\"id\":\"" + bill + "\",\"billCode\":\"" + bill + "\",\"scanType\":\"发件\",\"scanSiteCode\":\"2001\",\"scanSite\":\"H上海浦东\","
                + "\"preOrNextCode\":\"" + to + "\",\"scanDate\":\"" + time + "\"}";
    }

    /** 到件对比 is on a site's Work grid (1001001), 到件欠费对比 on the hub's (9001001). */
    private static void signIn(String user) {
        TestSupport.signIn(user, TestSupport.PASSWORD);
        TestSupport.sync();
        TestSupport.bindUploadService();
    }

    private void lowerBalance(String siteCode) {
        // Changes the stub store's site list in place; 100.0 falls below the 500.0 warning amount
        // the dialog reports. It must run before the screen requests the balance.
        for (Object site : server.store().data().getJSONArray("sites")) {
            if (siteCode.equals(((JSONObject) site).getString("siteCode"))) {
                ((JSONObject) site).put("curMoney", 100.0);
            }
        }
    }

    private DjdbActivity openComparison() {
        signIn(TestSupport.USER);
        DjdbActivity activity = Robolectric.buildActivity(DjdbActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DjdbActivity.class)).setup().get();
        ((TextView) activity.findViewById(R.id.activity_djdb_time)).setText("24");
        ((CustomEditText) activity.findViewById(R.id.activity_djdb_pre_site)).setText("H上海浦东");
        activity.findViewById(R.id.view_confirm_btn_sure).performClick();
        return activity;
    }

    private static int rows(DjdbActivity activity) {
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.list)).getRefreshableView();
        // The adapter count includes header and footer views, so both are subtracted to get data
        // rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static List<OptInfo> arrivals() throws Exception {
        // The refusal tests accept either null or an empty list from this query.
        return DbUtilsHelper.getDbUtils(RuntimeEnvironment.getApplication())
                .findAll(Selector.from(OptInfo.class).where("scanType", "=", "到件"));
    }

    @Test
    public void comparisonListsExpectedBillsAndTicksScansOff() throws Exception {
        final DjdbActivity activity = openComparison();
        TestSupport.await("balance", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !TestSupport.text(activity, R.id.activity_djdb_money).isEmpty();
            }
        });
        // 1200.0 is the unchanged stub balance for site 1001.
        assertEquals("1200.0", TestSupport.text(activity, R.id.activity_djdb_money));
        // Only the two bills sent to 1001 are expected; the one sent to 3001 is left out.
        assertEquals(2, rows(activity));

        // The row count and the saved record are checked right after posting, with no wait.
        EventBus.getDefault().post("H2001000002");
        assertEquals(1, rows(activity));
        List<OptInfo> saved = arrivals();
        assertEquals(1, saved.size());
        assertEquals("H2001000002", saved.get(0).getBillCode());
        // The previous site is stored by the name entered in openComparison.
        assertEquals("H上海浦东", saved.get(0).getPreOrNext());
        assertEquals("0", saved.get(0).getIsupload());

        // This bill was sent to 3001, so it is not on this site's list and is refused.
        EventBus.getDefault().post("H2001000003");
        assertEquals("此单号未录入", ShadowToast.getTextOfLatestToast());
        assertEquals(1, arrivals().size());
    }

    @Test
    public void comparisonRefusesScansBelowWarningLine() throws Exception {
        // Lowered before the screen opens, so its balance request already sees 100.0.
        lowerBalance("1001");
        final DjdbActivity activity = openComparison();
        TestSupport.await("balance", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !TestSupport.text(activity, R.id.activity_djdb_money).isEmpty();
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("低于警戒金额500.0"));

        EventBus.getDefault().post("H2001000001");
        assertEquals("上一站预付款不足", ShadowToast.getTextOfLatestToast());
        assertTrue(arrivals() == null || arrivals().isEmpty());
        // A refused scan leaves both expected rows in place.
        assertEquals(2, rows(activity));
    }

    @Test
    public void arrearsComparisonSavesArrivalFromPickedSite() throws Exception {
        signIn("9001001");
        DjdbTwoActivity activity = Robolectric.buildActivity(DjdbTwoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DjdbTwoActivity.class)).setup().get();
        final TextView money = (TextView) activity.findViewById(R.id.activity_djdb_money);
        // Picks the region 上海 and then the site H上海浦东.
        TestSupport.pick((CustomEditText) activity.findViewById(R.id.activity_djdb_pre_site), "上海", "H上海浦东");
        TestSupport.await("balance", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return money.getText().length() > 0;
            }
        });
        // This balance belongs to site 9001, as lowerBalance("9001") in the next test shows.
        assertEquals("3000.0", money.getText().toString());

        EventBus.getDefault().post("H2001000001");
        List<OptInfo> saved = arrivals();
        assertEquals(1, saved.size());
        // The code of the picked site, 2001, is stored as the previous station.
        assertEquals("2001", saved.get(0).getPreOrNextCode());
        // The list holds one entry after the single accepted scan.
        assertEquals(1, ((ListView) activity.findViewById(R.id.activity_djdb_listview)).getAdapter().getCount());
    }

    @Test
    public void arrearsComparisonBlocksBelowWarningLine() throws Exception {
        signIn("9001001");
        lowerBalance("9001");
        DjdbTwoActivity activity = Robolectric.buildActivity(DjdbTwoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DjdbTwoActivity.class)).setup().get();
        TestSupport.pick((CustomEditText) activity.findViewById(R.id.activity_djdb_pre_site), "上海", "H上海浦东");
        TestSupport.await("warning", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        // The lowered balance is shown even though the warning dialog blocks scans.
        assertEquals("100.0", TestSupport.text(activity, R.id.activity_djdb_money));

        EventBus.getDefault().post("H2001000001");
        assertEquals("上一站预付款不足", ShadowToast.getTextOfLatestToast());
        assertTrue(arrivals() == null || arrivals().isEmpty());
    }
}

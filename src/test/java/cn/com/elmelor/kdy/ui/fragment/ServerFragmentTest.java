/*
 * Robolectric tests for the service tab of MainActivity, run against a fresh StubServer for each
 * test. Each test signs in, builds MainActivity, clicks the tab button and finds the
 * ServerFragment, as tab() does. The tests then check four things: the daily tips list and a tip's
 * detail page; the cached tips shown when the server is gone; the activity and "type" extra that
 * each menu entry starts; and the URL that WebActivity loads for each type. The helpers must run
 * in order: tab() sets host, and tips() and the started-activity checks depend on it.
 */
package cn.com.elmelor.kdy.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.elmelor.kdy.TestSupport;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.activity.CostPriceActivity;
import cn.com.elmelor.kdy.ui.activity.DayTipDetailActivity;
import cn.com.elmelor.kdy.ui.activity.MainActivity;
import cn.com.elmelor.kdy.ui.activity.OrderStatisActivity;
import cn.com.elmelor.kdy.ui.activity.ServicePlaceActivity;
import cn.com.elmelor.kdy.ui.activity.WebActivity;
import com.melnodex.lib.ui.pulltorefresh.library.PullToRefreshListView;
import com.melnodex.lib.util.PrefsHelper;
import stubserver.StubServer;

/** 服务 tab: the menu, 每日一学 and the info pages. */
@RunWith(RobolectricTestRunner.class)
public class ServerFragmentTest {

    /**
     * Started before each test and stopped after it; fallsBackToCachedTips stops it in the middle
     * of the test.
     */
    private StubServer server;
    /**
     * Sign-in intent built once per test and reused each time tab() builds a new MainActivity.
     */
    private Intent signedIn;
    /**
     * Set by tab() to the most recently built activity; started-activity lookups go through it, so
     * tab() must run before them.
     */
    private MainActivity host;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0).useAsProxy();
        signedIn = TestSupport.signIn();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** MainActivity after sign-in, switched to the 服务 tab. */
    private ServerFragment tab() {
        // setup() drives the activity through create, start and resume before the tab click.
        host = Robolectric.buildActivity(MainActivity.class, signedIn).setup().get();
        host.findViewById(R.id.id_main_serve).performClick();
        // Lets the click's fragment change settle before the fragment manager is searched.
        TestSupport.pump(20);
        // Returns the first ServerFragment found; the AssertionError below fails the test when
        // none is attached.
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof ServerFragment) {
                return (ServerFragment) f;
            }
        }
        throw new AssertionError("no 服务 tab");
    }

    private ListAdapter tips(ServerFragment tab) {
        // The refreshable ListView inside the pull-to-refresh view has header rows, so its adapter
        // is a HeaderViewListAdapter that wraps the tips adapter.
        ListView list = ((PullToRefreshListView) tab.getView().findViewById(R.id.id_server_third)).getRefreshableView();
        ListAdapter tips = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The stub serves three tips; the wait covers the asynchronous load.
        TestSupport.await("tips", () -> tips.getCount() == 3);
        return tips;
    }

    /** 每日一学: the tip list; a tip's detail page; a tip that is gone. */
    @Test
    public void showsDailyTips() {
        // Position 1 is the second tip; a row built with no convertView or parent still carries
        // its click handler, which starts the detail screen.
        tips(tab()).getView(1, null, null).performClick();
        // TestSupport.next builds the activity that host started, from its intent.
        DayTipDetailActivity detail = TestSupport.next(host, DayTipDetailActivity.class).get();
        WebView page = detail.findViewById(R.id.id_daytip_detail_content);
        // The detail text arrives asynchronously through loadDataWithBaseURL, so the test waits
        // for the first such call before reading its data.
        TestSupport.await("tip text", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("气泡膜"));

        // Id "99" is unknown to the stub, so the screen answers with the not-found toast.
        Robolectric.buildActivity(DayTipDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                DayTipDetailActivity.class).putExtra(DayTipDetailActivity.daytipIdKey, "99")).setup();
        // Matched against the latest toast only, so any other toast shown later would hide it.
        TestSupport.await("gone tip", () -> "该文章不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Without the network the tab shows the tips it loaded last time. */
    @Test
    public void fallsBackToCachedTips() {
        // A first load with the server up fills the cache.
        tips(tab());
        server.stop();
        // A new MainActivity with the server stopped must still reach three tips.
        tips(tab());
    }

    /** Each menu entry opens its screen; 电子区域查询 shows its pinned icon. */
    @Test
    public void menuOpensItsScreens() {
        ServerFragment tab = tab();
        RecyclerView menu = tab.getView().findViewById(R.id.id_server_first);
        // Pairs of target activity and expected "type" extra; 0 is also what getIntExtra returns
        // when no extra is set. For example, entry 2 opens WebActivity with type 113, which
        // infoPagesLoadTheirUrls maps to the area-query page.
        Object[][] expected = {{OrderStatisActivity.class, 0}, {ServicePlaceActivity.class, 0}, {WebActivity.class, 113},
                {WebActivity.class, 105}, {CostPriceActivity.class, 0}, {WebActivity.class, 107},
                {WebActivity.class, 108}, {WebActivity.class, 112}};
        assertEquals(expected.length, menu.getAdapter().getItemCount());
        for (int i = 0; i < expected.length; i++) {
            // Off-screen positions have no bound holder, so the test scrolls first and pumps to
            // let the layout run.
            menu.scrollToPosition(i);
            TestSupport.pump(20);
            RecyclerView.ViewHolder item = menu.findViewHolderForAdapterPosition(i);
            // Entry 2 is 电子区域查询, the one entry whose icon is checked.
            if (i == 2) {
                ImageView icon = item.itemView.findViewById(R.id.id_daytip_img);
                assertEquals(R.mipmap.index_dzqy, shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
            item.itemView.performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only its own
            // click.
            Intent started = shadowOf(host).getNextStartedActivity();
            assertEquals(((Class<?>) expected[i][0]).getName(), started.getComponent().getClassName());
            assertEquals(expected[i][1], started.getIntExtra("type", 0));
        }
    }

    /** The info pages (服务 menu, 我的 帮助, 设置 关于/意见反馈) load their pages. */
    @Test
    public void infoPagesLoadTheirUrls() {
        // Pairs of "type" extra and expected URL prefix. The feedback URL (109) takes the stored
        // empcode and the site name; startsWith tolerates whatever follows imei=.
        Object[][] pages = {{103, ApiUrls.helpCenterHtmlUrl}, {104, ApiUrls.aboutUsHtmlUrl},
                {105, ApiUrls.forbiddenGoodsHtmlUrl}, {107, ApiUrls.onlineForbiddenGoodsHtmlUrl},
                {108, ApiUrls.packingRulesHtmlUrl}, {112, ApiUrls.shippingNoticeHtmlUrl},
                {113, "http://www.area-query.example/site/appIndex"},
                {109, "http://feedback.express-portal.example?empCode="
                        + PrefsHelper.getString(RuntimeEnvironment.getApplication(), "empcode") + "&siteName=H杭州西湖&imei="}};
        for (Object[] p : pages) {
            // Each WebActivity is built directly with only the type extra, without going through
            // the menu.
            WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    WebActivity.class).putExtra("type", (Integer) p[0])).setup().get();
            String url = shadowOf((WebView) web.findViewById(R.id.act_web_webvview)).getLastLoadedUrl();
            // The failure message names the type and the URL actually loaded.
            assertTrue(p[0] + ": " + url, url.startsWith((String) p[1]));
        }
    }
}

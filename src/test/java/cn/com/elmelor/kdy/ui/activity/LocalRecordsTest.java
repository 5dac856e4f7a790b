/*
 * Signs in and syncs before each test, records receipt scans through TestSupport.receive, then
 * opens the statistics and history screens by Intent and reads their list adapters. The statistics
 * test checks the per-day count, the type spinner and the one-month date limit; the history test
 * checks the type, upload-state and number filters.
 */
package cn.com.elmelor.kdy.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.elmelor.kdy.TestSupport;
import cn.com.elmelor.kdy.bean.OrderHistoryBean;
import cn.com.elmelor.kdy.bean.StatisticsBean;
import cn.com.elmelor.kdy.huisen.R;
import com.melnodex.lib.ui.selecctcity.WheelView;
import com.melnodex.lib.ui.pulltorefresh.library.PullToRefreshListView;
import com.melnodex.lib.util.DateUtils;
import stubserver.StubServer;

/** 统计数据 and 历史: counts and lists over the local scan tables. */
@RunWith(RobolectricTestRunner.class)
public class LocalRecordsTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0).useAsProxy();
        TestSupport.signIn();
        TestSupport.sync();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static <T> T open(Class<T> screen) {
        // Raw types are used because buildActivity needs a Class of an Activity while T is
        // unbounded; the returned screen is cast back to T unchecked.
        return (T) Robolectric.buildActivity((Class) screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** 服务 menu 统计数据: uploaded scans per day for the chosen type; the date range is at most a month. */
    @Test
    public void countsUploadedScans() {
        // Two scans are recorded with true and one with false; the day's row counts 2, so the scan
        // recorded with false is left out.
        TestSupport.receive(true, "H1001000001", "H1001000002");
        TestSupport.receive(false, "H1001000003");
        OrderStatisActivity statis = open(OrderStatisActivity.class);
        ListView list = statis.findViewById(R.id.id_order_statis_list);
        TestSupport.await("receipts", () -> list.getAdapter().getCount() == 1);
        StatisticsBean today = (StatisticsBean) list.getAdapter().getItem(0);
        assertEquals(DateUtils.getToday(), today.getOptDate());
        assertEquals(2, today.getCount());

        ((Spinner) statis.findViewById(R.id.id_actionbar_theme3_spinner)).setSelection(1);
        TestSupport.await("no dispatches", () -> list.getAdapter().getCount() == 0);

        statis.findViewById(R.id.id_actionbar_theme3_feature).performClick();
        statis.findViewById(R.id.id_order_statis_starttime).performClick();
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.id_datepicker_year)).setCurrentItem(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.id_item_datepicker_confirm).performClick();
        statis.findViewById(R.id.id_order_statis_search).performClick();
        assertEquals("只能选择一个月内的时间", ShadowToast.getTextOfLatestToast());
        assertEquals(DateUtils.getToday() + " ～ " + DateUtils.getToday(), TestSupport.text(statis, R.id.id_order_statis_findtime));
    }

    /** Work tab 历史: this employee's records, filtered by type, upload state and number. */
    @Test
    public void listsScansWithFilters() {
        TestSupport.receive(true, "H1001000001");
        TestSupport.receive(false, "H1001000002");
        OrderHistoryActivity history = open(OrderHistoryActivity.class);
        // The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter; the unwrapped
        // adapter is kept and read again after each filter, so its counts reflect the refreshed
        // data.
        ListAdapter rows = ((HeaderViewListAdapter) ((PullToRefreshListView) history.findViewById(R.id.id_order_history_list))
                .getRefreshableView().getAdapter()).getWrappedAdapter();
        assertEquals(2, rows.getCount());
        ListView list = ((PullToRefreshListView) history.findViewById(R.id.id_order_history_list)).getRefreshableView();
        // The first row shows its date header.
        assertEquals(View.VISIBLE, rows.getView(0, null, list).findViewById(R.id.item_order_history_date).getVisibility());

        history.findViewById(R.id.id_actionbar_theme1_feature).performClick();
        ((Spinner) history.findViewById(R.id.id_order_screen_spinner1)).setSelection(1);
        ((Spinner) history.findViewById(R.id.id_order_screen_spinner2)).setSelection(2);
        history.findViewById(R.id.id_order_screen_find).performClick();
        assertEquals(1, rows.getCount());
        assertEquals("H1001000002", ((OrderHistoryBean) rows.getItem(0)).getBillCode());

        ((Spinner) history.findViewById(R.id.id_order_screen_spinner1)).setSelection(2);
        history.findViewById(R.id.id_order_screen_find).performClick();
        assertEquals(0, rows.getCount());
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
    }
}

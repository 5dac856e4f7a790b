/*
 * Covers the order-centre list and both tabs of the my-orders screen against a StubServer started
 * and stopped around each test. The order-centre test seeds a waybill and a dispatch scan on the
 * server, then expects one row with the sender and scan time that opens OrderItemActivity. The
 * pending-orders test logs in, waits for an access token and widens the start date until one VIP
 * order appears, then opens it in WzldActivity. The printed-orders test saves printed waybills
 * locally and shows that the printed tab reloads from the database only when it is selected again.
 */
package cn.com.elmelor.kdy.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.melnodex.lib.util.DateUtils;
import com.melnodex.lib.util.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.com.elmelor.kdy.TestSupport;
import cn.com.elmelor.kdy.adapter.FragmentAdapter;
import cn.com.elmelor.kdy.bean.MyOrderItemBean;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.contacts.CommonConstant;
import cn.com.elmelor.kdy.db.DbUtilsHelper;
import cn.com.elmelor.kdy.db.LuDanInfo;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.view.layout.DatePickerDialog;
import stubserver.StubServer;

/** 订单中心 (uploaded waybills from the order-centre list) and 我的订单 (VIP orders, printed waybills). */
@RunWith(RobolectricTestRunner.class)
public class OrderCentreTest {

    /**
     * The Robolectric application serves as the context for intents, preferences and the database.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0).useAsProxy();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void orderCentreListsOpenWaybills() throws Exception {
        RequestParams bill = new RequestParams();
        // The waybill goes straight to the dispose URL the app uses, with a blocking call, so it
        // is on the server before the activity loads.
        bill.addBodyParameter("methodId", "k8uploadBill");
        bill.addBodyParameter("data", "[{\"id\":\"b1\",\"billCode\":\"H1001000007\",\"sendSiteCode\":\"1001\",\"senderName\":\"刘洋\","
                + "\"senderPhone\":\"13700000001\",\"receiverName\":\"马丽\",\"goodsName\":\"茶叶\",\"weight\":\"2\",\"count\":\"1\"}]");
        new HttpUtils().sendSync(HttpRequest.HttpMethod.POST, ApiUrls.oddppsDisposeUrl, bill);
        // The scan record shares the waybill's bill code.
        TestSupport.dispose("k8uploadRec", "[{\"id\":\"d1\",\"billCode\":\"H1001000007\",\"scanType\":\"派件\",\"scanDate\":\"2024-03-01 10:30:00\"}]");

        OrderCentreActivity activity = Robolectric.buildActivity(OrderCentreActivity.class,
                new Intent(app, OrderCentreActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.id_order_centre_list);
        // Exactly one row is expected: the waybill and its scan record, joined by bill code.
        TestSupport.await("order rows", () -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        // The scan time is looked for without its seconds.
        assertTrue(TestSupport.shows(row, "刘洋") && TestSupport.shows(row, "13700000001") && TestSupport.shows(row, "2024-03-01 10:30"));
        row.performClick();
        TestSupport.next(activity, OrderItemActivity.class);
    }

    @Test
    public void myOrdersListsPendingVipOrders() {
        TestSupport.login();
        // The screen is built only after login has stored a non-empty access token.
        TestSupport.await("token", () -> !PrefsHelper.getString(app, "access_token").isEmpty());
        MyOrderActivity activity = Robolectric.buildActivity(MyOrderActivity.class, new Intent(app, MyOrderActivity.class)).setup().get();
        // With the default date range nothing matches, so the no-data view shows first.
        TestSupport.await("today's orders", () -> activity.findViewById(R.id.no_data).isShown());

        activity.findViewById(R.id.start_time).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // An earlier start date widens the range enough for the server's pending order to fall
        // inside it.
        picker.setDate(2024, 3, 1);
        picker.findViewById(R.id.id_item_datepicker_confirm).performClick();
        // The query is sent by button_ok after the date is confirmed.
        activity.findViewById(R.id.button_ok).performClick();
        ListView list = activity.findViewById(R.id.list_data);
        TestSupport.await("pending orders", () -> list.getAdapter().getCount() == 1);
        // getView with a null convertView builds a fresh row from the adapter, independent of what
        // the ListView has laid out.
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(TestSupport.shows(row, "刘洋"));

        row.performClick();
        Intent wzld = shadowOf(activity).getNextStartedActivity();
        assertEquals(WzldActivity.class.getName(), wzld.getComponent().getClassName());
        // The pending VIP order opens WzldActivity with order type 1 and the order bean as its
        // message.
        assertEquals(1, wzld.getIntExtra(CommonConstant.orderTypeKey, 0));
        assertEquals("VO20240301001", ((MyOrderItemBean) wzld.getSerializableExtra(CommonConstant.orderMessageKey)).getOrderCode());
    }

    @Test
    public void myOrdersReprintsPrintedWaybill() throws Exception {
        TestSupport.signIn();
        LuDanInfo printed = new LuDanInfo();
        printed.setBillCode("H1001000008");
        printed.setEmpName(PrefsHelper.getString(app, "empname"));
        printed.setSenderName("陈晨");
        printed.setOptTime(DateUtils.now());
        // isupload "1" marks the waybill as uploaded.
        printed.setIsupload("1");
        DbUtilsHelper.getDbUtils(app).save(printed);

        MyOrderActivity activity = Robolectric.buildActivity(MyOrderActivity.class, new Intent(app, MyOrderActivity.class)).setup().get();
        // id_ok_order selects the printed tab, whose list lives in the fragment at pager position
        // 1.
        activity.findViewById(R.id.id_ok_order).performClick();
        TestSupport.pump(100);
        ViewPager pager = activity.findViewById(R.id.id_viewpager);
        ListView list = ((FragmentAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.list_data);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(TestSupport.shows(row, "运单编号：H1001000008"));
        // a waybill printed meanwhile shows when the tab is opened again, not while it is left
        printed.setId(null);
        printed.setBillCode("H1001000009");
        DbUtilsHelper.getDbUtils(app).save(printed);
        activity.findViewById(R.id.id_pending_order).performClick();
        TestSupport.pump(100);
        // Still one row, because switching to the pending tab does not reload the printed list.
        assertEquals(1, list.getAdapter().getCount());
        activity.findViewById(R.id.id_ok_order).performClick();
        TestSupport.pump(100);
        // Selecting the printed tab again reloads it, so both waybills are listed.
        assertEquals(2, list.getAdapter().getCount());
        // This row view was built before the reload, and it still opens the first waybill.
        row.performClick();

        Intent wzld = shadowOf(activity).getNextStartedActivity();
        assertEquals(WzldActivity.class.getName(), wzld.getComponent().getClassName());
        // Printed waybills open WzldActivity with order type 4 and the LuDanInfo as the message.
        assertEquals(4, wzld.getIntExtra(CommonConstant.orderTypeKey, 0));
        assertEquals("H1001000008", ((LuDanInfo) wzld.getSerializableExtra(CommonConstant.orderMessageKey)).getBillCode());
    }
}

/*
 * Exercises order handling against a StubServer whose orders array both feeds the app and records
 * the results, read back through order. page waits until a given pager page's RecyclerView holds
 * and has laid out the expected number of orders. text then reads one field from a row by child
 * index. handler opens OrderHandlerActivity with its int extra. The tests go from the main
 * screen's order tab, through turning an order to another courier and opening a detail by touch,
 * to taking and refusing an order in the pickup form and choosing a single-order form by extra.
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
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.lib.ui.selecctcity.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.elmelor.kdy.TestSupport;
import cn.com.elmelor.kdy.adapter.FragmentAdapter;
import cn.com.elmelor.kdy.bean.NameAndValue;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.bean.AddressData;
import stubserver.StubServer;

/** The order tab and 订单处理 (OrderFragment's four lists), order details, 订单揽件 and the single-order forms. */
@RunWith(RobolectricTestRunner.class)
public class OrderHandlerTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0).useAsProxy();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Scans the server's orders for the id and fails the test with that id when none matches. It
     * is called after the app acts, so the assertions read the server's resulting state.
     */
    private JSONObject order(String id) {
        for (Object o : server.store().data().getJSONArray("orders")) {
            if (id.equals(((JSONObject) o).getString("orderId"))) {
                return (JSONObject) o;
            }
        }
        throw new AssertionError(id);
    }

    /** The list of a page of OrderFragment's pager, once it holds the given number of orders. */
    private static RecyclerView page(Activity activity, int page, int orders) {
        // The pager may not exist yet when page is called, so its appearance is awaited before
        // use.
        TestSupport.await("pager", () -> activity.findViewById(R.id.id_order_viewpager) != null);
        ViewPager pager = activity.findViewById(R.id.id_order_viewpager);
        RecyclerView list = ((FragmentAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.id_order_handler_list);
        // Besides the data size, the wait needs as many child views as orders and no pending
        // layout or adapter updates. getChildAt by row position is used right after, and it would
        // miss rows that are not yet laid out.
        TestSupport.await(orders + " orders on page " + page, () -> ((BaseQuickAdapter) list.getAdapter()).getData().size() == orders
                && list.getChildCount() >= orders && !list.isLayoutRequested() && !list.hasPendingAdapterUpdates());
        return list;
    }

    private static String text(RecyclerView list, int row, int id) {
        // The row is a child index. It matches the data position here because page has ensured all
        // rows are laid out from the top.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * The "OrderHandlerActivity" int extra selects how the screen opens, and the tests use 1 and
     * 2.
     */
    private static OrderHandlerActivity handler(int type) {
        return Robolectric.buildActivity(OrderHandlerActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                OrderHandlerActivity.class).putExtra("OrderHandlerActivity", type)).setup().get();
    }

    @Test
    public void orderTabListsOrdersByStatus() {
        MainActivity main = TestSupport.login();
        View tab = main.findViewById(R.id.id_main_order);
        // The order tab is visible only after the site settings load, so visibility is awaited
        // before the tap.
        TestSupport.await("order tab shown", () -> tab.getVisibility() == View.VISIBLE);
        tab.performClick();
        RecyclerView received = page(main, 0, 2);
        assertEquals("刘洋", text(received, 0, R.id.item_order_sender));
        // A weight of 2 is shown as "2.0kg".
        assertEquals("2.0kg", text(received, 0, R.id.item_order_weight));

        // The confirm button on the second row, not a row click, starts waybill entry for that
        // order.
        received.getChildAt(1).findViewById(R.id.item_order_handler_confirm).performClick();
        Intent entry = shadowOf(main).getNextStartedActivity();
        assertEquals(JjludanActivity.class.getName(), entry.getComponent().getClassName());
        assertEquals("T20240301002", entry.getStringExtra("orderId"));
        assertEquals(2, entry.getIntExtra("ludan_took", 0));

        // The refuse tab moves the pager to page 3, the refused list.
        main.findViewById(R.id.id_order_tab_refuse).performClick();
        RecyclerView refused = page(main, 3, 1);
        assertEquals("吴昊", text(refused, 0, R.id.item_order_sender));
        assertEquals("寄件人取消寄件", text(refused, 0, R.id.id_order_reason));
    }

    @Test
    public void turnedOrderMovesToTurnedList() {
        TestSupport.signIn();
        // Reference data is synced first, and the turn dialog's list of couriers is checked right
        // after.
        TestSupport.sync();
        OrderHandlerActivity activity = handler(1);
        RecyclerView received = page(activity, 0, 2);
        received.getChildAt(0).findViewById(R.id.item_order_handler_turn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Each item is the employee code, six spaces, then the name.
        assertEquals("003      钱七", dialog.getListView().getAdapter().getItem(2));
        // Choosing item 2 and confirming turns the order to employee 003. The server then records
        // dispenseId "1001003", the site code followed by the employee code, with status 4.
        shadowOf(dialog).clickOnItem(2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.await("turned", () -> ShadowToast.showedToast("转单"));
        assertEquals(4, order("T20240301001").getIntValue("orderStatus"));
        assertEquals("1001003", order("T20240301001").getString("dispenseId"));
        // The turned order leaves the received list, which now holds one order.
        assertEquals("陈晨", text(page(activity, 0, 1), 0, R.id.item_order_sender));

        activity.findViewById(R.id.id_order_tab_turn).performClick();
        // The turned order then shows on page 2, the turned list.
        assertEquals("刘洋", text(page(activity, 2, 1), 0, R.id.item_order_sender));
    }

    @Test
    public void rowOpensOrderDetail() {
        TestSupport.signIn();
        OrderHandlerActivity activity = handler(1);
        RecyclerView received = page(activity, 0, 2);
        View label = received.getChildAt(0).findViewById(R.id.item_order_sender_label);
        int[] list = new int[2], at = new int[2];
        received.getLocationOnScreen(list);
        label.getLocationOnScreen(at);
        // Converts the label's screen position into list coordinates and adds 2 pixels to land
        // inside it. A label at (40,130) in a list at (0,100) gives (42,32).
        float x = at[0] - list[0] + 2, y = at[1] - list[1] + 2;
        long now = SystemClock.uptimeMillis();
        // The tap is dispatched as touch events on the list, so the list's own touch handling
        // decides which row was hit.
        received.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        received.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));

        OrderDetailActivity detail = TestSupport.next(activity, OrderDetailActivity.class).get();
        ListView fields = detail.findViewById(R.id.id_order_detail_list);
        TestSupport.await("detail", () -> fields.getAdapter().getCount() > 0);
        // In the detail list, field 1 holds the status and field 4 the sender.
        NameAndValue status = (NameAndValue) fields.getAdapter().getItem(1);
        assertEquals("已接单", status.getContent());
        assertEquals("刘洋", ((NameAndValue) fields.getAdapter().getItem(4)).getContent());
    }

    @Test
    public void pickupFormTakesOrder() {
        TestSupport.signIn();
        OrderTookActivity form = Robolectric.buildActivity(OrderTookActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                OrderTookActivity.class).putExtra("orderId", "T20240301002")).setup().get();
        TestSupport.await("order shown", () -> "陈晨".equals(TestSupport.text(form, R.id.id_sender)));
        assertEquals("到付", TestSupport.text(form, R.id.id_service_feeType));
        ((TextView) form.findViewById(R.id.id_goods_weight)).setText("6.5");
        ((TextView) form.findViewById(R.id.id_goods_value)).setText("0");
        form.findViewById(R.id.id_receiver_city).performClick();
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.id_location_province))
                .setCurrentItem(Arrays.asList(AddressData.PROVINCES).indexOf("江苏省"));
        ShadowDialog.getLatestDialog().findViewById(R.id.id_item_location_confirm).performClick();
        String picked = TestSupport.text(form, R.id.id_receiver_city);
        // Only the province prefix is fixed, because the city part comes from the wheels' current
        // positions.
        assertTrue(picked.startsWith("江苏省-"));
        form.findViewById(R.id.id_took_order).performClick();
        TestSupport.await("taken", form::isFinishing);
        // A successful take finishes the form with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        JSONObject taken = order("T20240301002");
        // The server now has status 5, taker "1001001", the typed weight and value, and the picked
        // address string.
        assertEquals(5, taken.getIntValue("orderStatus"));
        assertEquals("1001001", taken.getString("recOrderMan"));
        assertEquals(6.5, taken.getDoubleValue("goodsWeight"), 0);
        assertEquals(0, taken.getDoubleValue("goodsBaojiashengming"), 0);
        assertEquals(picked, taken.getString("receiveAddress"));

        OrderHandlerActivity activity = handler(2);
        // The taken order appears on page 1 of the handler opened with extra 2.
        RecyclerView took = page(activity, 1, 1);
        // In this list the label field holds the order id.
        assertEquals("T20240301002", text(took, 0, R.id.item_order_sender_label));
    }

    @Test
    public void pickupFormRefusals() {
        TestSupport.signIn();
        OrderTookActivity form = Robolectric.buildActivity(OrderTookActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                OrderTookActivity.class).putExtra("orderId", "T20240229003")).setup().get();
        TestSupport.await("order shown", () -> "吴昊".equals(TestSupport.text(form, R.id.id_sender)));
        assertEquals("已拒单", TestSupport.text(form, R.id.id_order_state));
        ((TextView) form.findViewById(R.id.id_receiver_phone)).setText("1370000");
        form.findViewById(R.id.id_took_order).performClick();
        assertEquals("收件人手机号不是正确手机号", ShadowToast.getTextOfLatestToast());

        ((TextView) form.findViewById(R.id.id_receiver_phone)).setText("137 0000 0006");
        ((TextView) form.findViewById(R.id.id_goods_value)).setText("100");
        form.findViewById(R.id.id_took_order).performClick();
        // The order is already refused, so the server reports it as handled. The form stays open
        // and the order keeps status 6.
        TestSupport.await("refused", () -> ShadowToast.showedToast("订单已处理"));
        assertFalse(form.isFinishing());
        assertEquals(6, order("T20240229003").getIntValue("orderStatus"));
    }

    @Test
    public void singleFormByExtra() {
        // Extra 2 selects the turn form, so the title comes from R.string.title_turn and the name
        // field shows.
        OrderSingleActivity form = Robolectric.buildActivity(OrderSingleActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                OrderSingleActivity.class).putExtra("OrderSingleActivity", 2)).setup().get();
        assertEquals(form.getString(R.string.title_turn), TestSupport.text(form, R.id.id_actionbar_theme1_title));
        assertTrue(form.findViewById(R.id.id_order_single_name).isShown());
    }
}

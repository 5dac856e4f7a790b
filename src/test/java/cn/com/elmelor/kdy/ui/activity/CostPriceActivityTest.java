/*
 * Checks the price and transit-time screen against the stub server. Before each test a signed-in
 * CostPriceActivity is built. pickRegion fills the sender and receiver regions through the wheel
 * dialog. cell then searches the result rows for a product and reads one field of its row, because
 * products arrive in no fixed order.
 */
package cn.com.elmelor.kdy.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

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
import cn.com.elmelor.kdy.bean.AddressData;
import cn.com.elmelor.kdy.huisen.R;
import com.melnodex.lib.ui.selecctcity.WheelView;
import stubserver.StubServer;

/** 价格时效: freight (寄付/到付) and transit time per product between two regions. */
@RunWith(RobolectricTestRunner.class)
public class CostPriceActivityTest {

    private StubServer server;
    private CostPriceActivity cost;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0).useAsProxy();
        TestSupport.signIn();
        cost = Robolectric.buildActivity(CostPriceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CostPriceActivity.class)).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Opens a region picker and confirms the given province (its first city and county). */
    private void pickRegion(int field, String province) {
        cost.findViewById(field).performClick();
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.id_location_province))
                .setCurrentItem(Arrays.asList(AddressData.PROVINCES).indexOf(province));
        ShadowDialog.getLatestDialog().findViewById(R.id.id_item_location_confirm).performClick();
    }

    /** A cell of the result row for the product (the server lists products in no set order). */
    private String cell(int layout, String product, int id) {
        LinearLayout rows = cost.findViewById(layout);
        // Starts at child 2 because the first two children are not product rows; with two products
        // the layout has 4 children.
        for (int i = 2; i < rows.getChildCount(); i++) {
            // The first child of each row holds the product name.
            if (product.equals(((TextView) ((ViewGroup) rows.getChildAt(i)).getChildAt(0)).getText().toString())) {
                return ((TextView) rows.getChildAt(i).findViewById(id)).getText().toString();
            }
        }
        // Returns null when no row matches, so the calling assertEquals fails and shows the
        // expected text.
        return null;
    }

    /** 服务 menu 价格时效: 上海 → 浙江, 2 kg; a zero weight is refused before asking. */
    @Test
    public void quotesPriceAndTime() {
        pickRegion(R.id.id_cost_jijian, "上海市");
        pickRegion(R.id.id_cost_shoujian, "浙江省");
        // The county is the first county of Zhejiang's first city, indexed as
        // COUNTIES[province][city][county].
        assertEquals("浙江省/杭州市/" + AddressData.COUNTIES[Arrays.asList(AddressData.PROVINCES).indexOf("浙江省")][0][0],
                TestSupport.text(cost, R.id.id_cost_shoujian));
        ((TextView) cost.findViewById(R.id.id_cost_rweight)).setText("0");
        cost.findViewById(R.id.id_cost_request).performClick();
        // A zero weight is refused locally before any request is sent.
        assertEquals("重量或体积不能为0!", ShadowToast.getTextOfLatestToast());

        ((TextView) cost.findViewById(R.id.id_cost_rweight)).setText("2");
        cost.findViewById(R.id.id_cost_request).performClick();
        LinearLayout prices = cost.findViewById(R.id.id_cost_pricelayout);
        TestSupport.await("prices", () -> prices.getChildCount() == 4);
        assertEquals(View.VISIBLE, prices.getVisibility());
        assertEquals("17.0 元", cell(R.id.id_cost_pricelayout, "汽运", R.id.item_cost_jidao_ji));
        assertEquals("19.0 元", cell(R.id.id_cost_pricelayout, "汽运", R.id.item_cost_jidao_dao));
        assertEquals("24 时", cell(R.id.id_cost_shixiaolayout, "空运", R.id.item_cost_efficacy_time));

        // Keeps the old first row, so the next quote can be shown to replace rows rather than add
        // to them: still 4 children.
        View first = prices.getChildAt(2);
        cost.findViewById(R.id.id_cost_request).performClick();
        TestSupport.await("new quote", () -> prices.getChildAt(2) != first);
        assertEquals(4, prices.getChildCount());
    }
}

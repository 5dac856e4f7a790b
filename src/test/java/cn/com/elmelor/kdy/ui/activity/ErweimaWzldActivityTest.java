package cn.com.elmelor.kdy.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.URL;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.elmelor.kdy.TestSupport;
import cn.com.elmelor.kdy.bean.ErweimaBean;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.utils.SignUtil;
import com.melnodex.lib.util.PrefsHelper;
import cn.com.elmelor.kdy.ui.fragment.WorkFragment;
import stubserver.StubServer;

/** 二维码打单: the customer's order found by the Work tab's QR scan, in the prefilled form. */
@RunWith(RobolectricTestRunner.class)
public class ErweimaWzldActivityTest {

    private StubServer server;
    private ErweimaWzldActivity form;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0).useAsProxy();
        TestSupport.signIn();
        TestSupport.sync();
        // WorkFragment's QR branch first signs in to the VIP server (applogin) and keeps the token
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        URL login = new URL(ApiUrls.appLoginUrl + "timestamp=" + ts + "&sign=" + SignUtil.sha1(ts + TestSupport.USER)
                + "&userid=" + TestSupport.USER);
        String reply = new Scanner(login.openStream(), "UTF-8").useDelimiter("\\A").next();
        PrefsHelper.put(RuntimeEnvironment.getApplication(), "access_token", JSON.parseObject(reply).getString("access_token"));
        // then keeps the VIP order (GET orders/{no}, status 1-3) in erweimaInfo and opens the form
        WorkFragment.erweimaInfo = JSON.parseObject(order().toJSONString(), ErweimaBean.class);
        form = Robolectric.buildActivity(ErweimaWzldActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ErweimaWzldActivity.class)).setup().get();
        TestSupport.pump(300);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JSONObject order() {
        return server.store().data().getJSONArray("vipOrders").getJSONObject(0);
    }

    @Test
    public void scannedOrderPrefillsTheFormWhoseSubmitTheSiteCheckRefuses() {
        assertEquals("H1001900001", ((cn.com.elmelor.kdy.ui.view.input.CustomEditText) form.findViewById(R.id.view_edittext_erweima)).getText());
        assertEquals("马丽", ((cn.com.elmelor.kdy.ui.view.input.CustomEditText) form.findViewById(R.id.id_wzld_ld_receiver)).getText());
        assertEquals("茶叶", TestSupport.text(form, R.id.id_wzld_ld_articlename));
        LuDanSteps.subNumbersFollowTheWaybillType(form);
        TestSupport.await("the sorting center", () -> "上海分拨中心".equals(TestSupport.text(form, R.id.hzpz_ld_fenbodi)));
        form.findViewById(R.id.wzld_ludan_ld_complete).performClick();
        // the site check compares with a blank (hidden) prefix, which every site name starts with;
        // read at once, as the quota asked for by the B click may answer with a toast of its own
        assertEquals("非星河录单，禁用XH开头网点", ShadowToast.getTextOfLatestToast());
        TestSupport.pump(300);
        assertTrue(server.store().uploaded("k8uploadBill").isEmpty());
    }

    @Test
    public void orderIsCancelled() {
        form.findViewById(R.id.wzld_ludan_ld_delete).performClick();
        TestSupport.await("cancelled", () -> form.isFinishing());
        assertEquals("订单取消成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, order().getIntValue("orderStatusCode"));
    }
}

/*
 * Opens each of three entry screens with LuDanSteps.open and drives it through its binding. Each
 * test types a bill code, moves focus off the receiver address so that branch and destination fill
 * in from the lookup, then presses complete and expects the product-type refusal. The first test
 * also covers the short-code refusal, starting the product picker, goods-value input, address OCR,
 * and returning a choice from ReduceLuDanChoice. The tests share only a stub server, which is
 * started and stopped around each test.
 */
package cn.com.elmelor.kdy.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.elmelor.kdy.TestSupport;
import cn.com.elmelor.kdy.binding.JjldHsBinding;
import cn.com.elmelor.kdy.binding.JjldStBinding;
import cn.com.elmelor.kdy.binding.JjludanBinding;
import cn.com.elmelor.kdy.huisen.R;
import stubserver.StubServer;

/**
 * 寄件录单: JjldHsActivity as the Work tab opens it in this (Huisen) build, JjludanActivity (other
 * builds) and JjldStActivity (option 2 with sutengludan). Their submit refuses every H bill at the
 * product check (the product labels compared are blank, hidden strings here), so no entry reaches
 * the upload.
 */
@RunWith(RobolectricTestRunner.class)
public class JjludanScreensTest {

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
    public void entryFindsTheSiteByAddressPicksAProductAndIsRefusedAtTheProductCheck() throws Exception {
        JjldHsActivity screen = LuDanSteps.open(JjldHsActivity.class);
        JjldHsBinding b = (JjldHsBinding) screen.binding;

        b.erweimaInput.getEditText().setText("H1001");
        // A five-character code is refused with a toast before any other check.
        b.completeButton.performClick();
        assertEquals("请输入正确的单号", ShadowToast.getTextOfLatestToast());
        b.erweimaInput.getEditText().setText("H1"); // the product picker opens while the code is still short
        b.productLayout.performClick();
        // The picker is started for a result; only its start is checked here.
        assertNotNull(shadowOf(screen).getNextStartedActivityForResult());
        LuDanSteps.type(screen.getWindow().getDecorView(), R.id.Jjlr_ld_goodsvalue, "."); // a goods value typed from its point
        // A lone "." is not kept, so the field stays empty.
        assertEquals("", TestSupport.text(screen, R.id.Jjlr_ld_goodsvalue));

        b.ocrAddress.performClick(); // an address photo goes to OCR
        TestSupport.pickPhoto(screen);
        // The OCR request goes to the stub server, and the test waits for its success toast.
        TestSupport.await("OCR", () -> "数据请求成功".equals(ShadowToast.getTextOfLatestToast()));

        b.erweimaInput.getEditText().setText("H1001000501");
        b.addresseeRegion.getEditText().setText("上海市/上海市/浦东新区");
        b.addresseeAddress.getEditText().setText("上海市浦东新区张杨路1号");
        // Moving focus from the address to the receiver name makes the address lose focus, which
        // starts the lookup awaited below.
        b.addresseeAddress.getEditText().requestFocus();
        b.receiverName.getEditText().requestFocus();
        TestSupport.await("the site found by address", () -> "上海分拨中心".equals(b.branchAddress.getText().toString()));
        assertEquals("H上海浦东", b.destinationAddress.getText());
        assertEquals("上海", b.destination.getText().toString());

        b.productLayout.performClick();
        // The picker's own Intent is reused to build ReduceLuDanChoice, so the chooser sees the
        // same extras the screen sent.
        Intent choose = shadowOf(screen).getNextStartedActivityForResult().intent;
        ReduceLuDanChoice choice = Robolectric.buildActivity(ReduceLuDanChoice.class, choose).setup().get();
        RecyclerView list = (RecyclerView) choice.findViewById(R.id.id_reduce_ludan_choice_list);
        // Without a measure and layout pass the RecyclerView creates no children, and
        // getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).findViewById(R.id.id_ludan_choice_item_radio).performClick();
        assertTrue(choice.isFinishing());
        // The chooser's result code and Intent are delivered back to the screen as the answer to
        // the same request.
        shadowOf(screen).receiveResult(choose, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());

        b.count.setText("1");
        b.weight.setText("3");
        b.volumWeight.setText("2");
        b.goodsMoney.setText("300");
        b.receiverName.getEditText().setText("韩梅梅");
        b.receiverPhone.getEditText().setText("13900002222");
        b.completeButton.performClick();
        TestSupport.pump(200);
        // Even with a product chosen and the fields filled, the refusal comes first and nothing is
        // uploaded.
        assertEquals("请将产品类型修改为经济普货", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().uploaded("k8uploadBill").isEmpty());
    }

    @Test
    public void otherBuildsEntryFindsTheSiteByAddressAndIsRefusedAtTheProductCheck() {
        JjludanActivity screen = LuDanSteps.open(JjludanActivity.class);
        JjludanBinding b = (JjludanBinding) screen.binding;
        // The short code is enough to open the product picker on this variant too.
        LuDanSteps.type(screen.getWindow().getDecorView(), R.id.view_edittext_erweima, "H1");
        b.productLayout.performClick();
        assertNotNull(shadowOf(screen).getNextStartedActivityForResult());
        LuDanSteps.type(screen.getWindow().getDecorView(), R.id.view_edittext_erweima, "H1001000502");
        b.addressEditText.getEditText().setText("上海市浦东新区张杨路1号");
        b.addressEditText.getEditText().requestFocus();
        b.receiverNameEditText.getEditText().requestFocus();
        TestSupport.await("the site found by address", () -> "上海分拨中心".equals(b.branchAreaText.getText().toString()));
        assertEquals("H上海浦东", b.mudidiEditText.getText());
        // Only the count is filled before submitting; the product refusal appears anyway.
        b.countEditText.setText("1");
        b.completeButton.performClick();
        TestSupport.pump(200);
        assertEquals("请将产品类型修改为经济普货", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stVariantFindsTheSiteByAddressAndIsRefusedAtTheProductCheck() {
        // No product is chosen on this variant before submitting.
        JjldStActivity screen = LuDanSteps.open(JjldStActivity.class);
        JjldStBinding b = (JjldStBinding) screen.binding;
        LuDanSteps.type(screen.getWindow().getDecorView(), R.id.view_edittext_erweima, "H1001000503");
        b.addresseeAddress.getEditText().setText("上海市浦东新区张杨路1号");
        b.addresseeAddress.getEditText().requestFocus();
        b.receiverName.getEditText().requestFocus();
        TestSupport.await("the site found by address", () -> "上海分拨中心".equals(b.branchAddress.getText().toString()));
        assertEquals("H上海浦东", b.destinationAddress.getText());
        b.count.setText("1");
        b.completeButton.performClick();
        TestSupport.pump(200);
        assertEquals("请将产品类型修改为经济普货", ShadowToast.getTextOfLatestToast());
    }
}

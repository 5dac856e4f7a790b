/*
 * Tests the weight check screen with the stub server as proxy after sign-in, sync and binding the
 * upload service. fill types a bill code, a weight, a piece count and three sizes; tapping the
 * certain button saves a CheckInfo row, which checks reads back. One test saves a check with a
 * photo in the second slot and then refuses the same pending bill. The other shows that the sizes
 * must be all filled and well formed before anything is saved.
 */
package cn.com.elmelor.kdy.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import cn.com.elmelor.kdy.TestSupport;
import cn.com.elmelor.kdy.db.CheckInfo;
import cn.com.elmelor.kdy.db.DbUtilsHelper;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.view.input.CustomEditText;
import stubserver.StubServer;

/** 称重稽查, started from the Work grid's 重量校核 item. */
@RunWith(RobolectricTestRunner.class)
public class WeightCheckActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0).useAsProxy();
        TestSupport.signIn();
        TestSupport.sync();
        TestSupport.bindUploadService();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Fills every field the save reads; a test then blanks or changes one field to hit a
     * particular rule.
     */
    private static void fill(WeightCheckActivity activity, String bill) {
        ((CustomEditText) activity.findViewById(R.id.view_edittext_erweima)).setText(bill);
        ((TextView) activity.findViewById(R.id.id_weight_check_weight)).setText("2.5");
        ((TextView) activity.findViewById(R.id.id_weight_check_amount)).setText("2");
        ((TextView) activity.findViewById(R.id.id_weight_check_length)).setText("30");
        ((TextView) activity.findViewById(R.id.id_weight_check_width)).setText("20");
        ((TextView) activity.findViewById(R.id.id_weight_check_height)).setText("10");
    }

    private static List<CheckInfo> checks() throws Exception {
        // Reads every CheckInfo row with no filter; the result may be null when none exist, which
        // the size-rule test allows for.
        return DbUtilsHelper.getDbUtils(RuntimeEnvironment.getApplication()).findAll(Selector.from(CheckInfo.class));
    }

    @Test
    public void savesCheckWithPhotoAndRefusesPendingDuplicate() throws Exception {
        final WeightCheckActivity activity = Robolectric.buildActivity(WeightCheckActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WeightCheckActivity.class)).setup().get();
        fill(activity, "H1001000001");
        // The second photo slot is tapped, and TestSupport.pickPhoto supplies the picture.
        activity.findViewById(R.id.view_photo_image2).performClick();
        TestSupport.pickPhoto(activity);
        final ImageView photo = (ImageView) activity.findViewById(R.id.view_photo_image2);
        // The test takes the switch to CENTER_CROP as the sign that the photo has been set in the
        // slot.
        TestSupport.await("photo", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return photo.getScaleType() == ImageView.ScaleType.CENTER_CROP;
            }
        });
        // The rows are read right after the click with no wait, so the save must finish within the
        // click.
        activity.findViewById(R.id.id_weight_check_certain).performClick();

        List<CheckInfo> saved = checks();
        assertEquals(1, saved.size());
        CheckInfo check = saved.get(0);
        assertEquals("H1001000001", check.getBILL_CODE());
        assertEquals("2.5", check.getCHECK_WEIGHT());
        assertEquals("2", check.getPIECE());
        assertEquals("30", check.getGOODS_LONG());
        assertEquals("10", check.getGOODS_HIGH());
        // The row is saved with isupload "0"; saving the same bill again while it stays so is
        // refused below.
        assertEquals("0", check.getIsupload());
        // Only slot two got a photo, so PIC1 is null and PIC2 names a real file.
        assertEquals(null, check.getPIC1());
        assertTrue(new File(check.getPIC2()).isFile());
        // A save clears the weight field and adds the row to the list.
        assertEquals("", TestSupport.text(activity, R.id.id_weight_check_weight));
        assertEquals(1, ((ListView) activity.findViewById(R.id.weight_check_listview)).getAdapter().getCount());

        fill(activity, "H1001000001");
        activity.findViewById(R.id.id_weight_check_certain).performClick();
        // The second save of the bill is refused with a toast, and the table still holds one row.
        assertEquals("当前操作重复", ShadowToast.getTextOfLatestToast());
        assertEquals(1, checks().size());
    }

    @Test
    public void refusesPartlyFilledSizes() throws Exception {
        WeightCheckActivity activity = Robolectric.buildActivity(WeightCheckActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WeightCheckActivity.class)).setup().get();
        fill(activity, "H1001000002");
        ((TextView) activity.findViewById(R.id.id_weight_check_height)).setText("");
        activity.findViewById(R.id.id_weight_check_certain).performClick();
        assertEquals("长宽高有一项填写,则需填写完整", ShadowToast.getTextOfLatestToast());
        ((TextView) activity.findViewById(R.id.id_weight_check_height)).setText(".");
        activity.findViewById(R.id.id_weight_check_certain).performClick();
        assertEquals("长宽高格式不正确", ShadowToast.getTextOfLatestToast());
        List<CheckInfo> saved = checks();
        // Neither refusal saved a row.
        assertTrue(saved == null || saved.isEmpty());
    }
}

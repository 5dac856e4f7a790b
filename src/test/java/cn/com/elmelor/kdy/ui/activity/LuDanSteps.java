package cn.com.elmelor.kdy.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnodex.lib.ui.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.db.sqlite.Selector;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.elmelor.kdy.TestSupport;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.db.DbUtilsHelper;
import cn.com.elmelor.kdy.db.LuDanInfo;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.view.input.CustomEditText;

/** Steps shared by the waybill-entry (录单) tests. */
final class LuDanSteps {

    private LuDanSteps() {
    }

    /** Signs in, syncs reference data and opens the screen with the plain Intent the Work tab sends. */
    static <T extends Activity> T open(Class<T> screen) {
        TestSupport.signIn();
        TestSupport.sync();
        T activity = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
        TestSupport.pump(300);
        return activity;
    }

    static void type(View root, int id, String text) {
        View view = root.findViewById(id);
        assertNotNull("no view " + id, view);
        if (view instanceof CustomEditText) {
            ((CustomEditText) view).getEditText().setText(text);
        } else {
            ((TextView) view).setText(text);
        }
    }

    /** Types into a SuggestWatcher field and taps the suggestion named name. */
    static void pick(View root, int id, String typed, String name) {
        CustomEditText field = (CustomEditText) root.findViewById(id);
        field.getEditText().requestFocus();
        field.getEditText().setText(typed);
        TestSupport.pump(100);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no suggestions for " + typed, popup);
        ListView list = ((PullToRefreshListView) popup.getContentView().findViewById(R.id.list)).getRefreshableView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView text = (TextView) row.findViewById(R.id.id_item_custom_filter_name);
            if (text != null && name.equals(text.getText().toString())) {
                row.performClick();
                TestSupport.pump(50);
                return;
            }
        }
        fail("no suggestion " + name);
    }

    /**
     * Taps a photo trigger and picks a picture from the album in its PhotoPopWindow (the camera
     * path hands a file:// Uri that Robolectric's MediaStore can't scan).
     */
    static void pickPhoto(Activity screen, View trigger) throws Exception {
        trigger.performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        picker.getContentView().findViewById(R.id.pop_phone_dialog_photo).performClick();
        Intent album = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        Uri picked = Uri.parse("content://media/external/images/media/" + trigger.getId());
        shadowOf(screen.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(screen).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** The print options dialog (PrintDialogHelper), waited for. */
    static AlertDialog printOptions() {
        TestSupport.await("print options", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.id_weight_show) != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The next activity the screen started that is of the given class (skipping pickers it started before). */
    static Intent started(Activity from, Class<? extends Activity> screen) {
        TestSupport.pump(50);
        for (Intent next = shadowOf(from).getNextStartedActivity(); next != null; next = shadowOf(from).getNextStartedActivity()) {
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " was not started; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** Uploads a waybill (JSON object) as another device of the site would. */
    static void enteredElsewhere(String waybill) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ApiUrls.oddppsDisposeUrl).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(("methodId=k8uploadBill&data=" + URLEncoder.encode("[" + waybill + "]", "UTF-8")).getBytes("UTF-8"));
        out.close();
        assertEquals(200, c.getResponseCode());
    }

    /** The waybills saved in DDPPS_LUDAN. */
    static List<LuDanInfo> saved() {
        try {
            return DbUtilsHelper.getDbUtils(RuntimeEnvironment.getApplication()).findAll(Selector.from(LuDanInfo.class));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

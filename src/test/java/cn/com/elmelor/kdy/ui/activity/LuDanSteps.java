package cn.com.elmelor.kdy.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.elmelor.kdy.TestSupport;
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

    /** Sub-numbers are typed for a paper waybill, not for an electronic one (B); the choice is left on B. */
    static void subNumbersFollowTheWaybillType(Activity screen) {
        RadioGroup type = (RadioGroup) screen.findViewById(R.id.id_wzld_ld_paperworkclass);
        View subNumbers = ((ViewGroup) screen.findViewById(R.id.id_sub_number_input)).getChildAt(0);
        type.findViewById(R.id.id_wzld_ld_paperworkclassB).performClick();
        TestSupport.pump(200);
        assertFalse(subNumbers.isEnabled());
        type.getChildAt(0).performClick();
        assertTrue(subNumbers.isEnabled());
        type.findViewById(R.id.id_wzld_ld_paperworkclassB).performClick();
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

    /** The waybills saved in DDPPS_LUDAN. */
    static List<LuDanInfo> saved() {
        try {
            return DbUtilsHelper.getDbUtils(RuntimeEnvironment.getApplication()).findAll(Selector.from(LuDanInfo.class));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

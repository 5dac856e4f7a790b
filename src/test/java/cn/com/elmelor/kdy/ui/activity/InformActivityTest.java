/*
 * Signs in against the stub server, builds the notice list directly from an Intent, and opens rows
 * through open, which clicks a row and picks up the detail screen that the click started. Row 0
 * loads a notice's content, time and title; row 4 refers to a notice the server does not know,
 * which gives a toast and leaves the content empty.
 */
package cn.com.elmelor.kdy.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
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
import cn.com.elmelor.kdy.huisen.R;
import stubserver.StubServer;

/** 通知: nothing in the app starts it, so it is reached by its Intent; a row opens the notice. */
@RunWith(RobolectricTestRunner.class)
public class InformActivityTest {

    private StubServer server;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0).useAsProxy();
        TestSupport.signIn();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Builds the row's view with getView so that performItemClick has a view to pass, uses the row
     * as both position and id, and returns the InformDetailActivity that the click started.
     */
    private InformDetailActivity open(InformActivity inform, int row) {
        ListView list = inform.findViewById(R.id.id_inform_inform);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return TestSupport.next(inform, InformDetailActivity.class).get();
    }

    @Test
    public void opensANotice() {
        InformActivity inform = Robolectric.buildActivity(InformActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InformActivity.class)).setup().get();
        // The stub server supplies five notices, so 4 is the last valid row.
        assertEquals(5, ((ListView) inform.findViewById(R.id.id_inform_inform)).getAdapter().getCount());
        InformDetailActivity notice = open(inform, 0);
        TestSupport.await("notice", () -> TestSupport.text(notice, R.id.id_inform_detail_content).contains("春节期间"));
        assertEquals("2024-01-20 09:00:00", TestSupport.text(notice, R.id.id_inform_detail_time));
        assertEquals("11", TestSupport.text(notice, R.id.id_actionbar_theme2_title));

        // The same list screen is reused, so this click starts a second, separate detail screen.
        InformDetailActivity gone = open(inform, 4);
        TestSupport.await("unknown notice", () -> "通知不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", TestSupport.text(gone, R.id.id_inform_detail_content));
    }
}

/*
 * Robolectric tests of reference-data sync against a fresh StubServer for each test. Login fills
 * the role and picture-type tables and the isadmin flag before it returns. When the main screen
 * starts, it fills the site, employee, reference tables and code-rule preferences asynchronously,
 * so those checks poll through count(). A second user on the same day gets the rows of its own
 * site in place of the first user's rows.
 */
package cn.com.elmelor.kdy.utils.http;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.elmelor.kdy.TestSupport;
import cn.com.elmelor.kdy.db.DbUtilsHelper;
import cn.com.elmelor.kdy.ui.activity.MainActivity;
import com.melnodex.lib.util.PrefsHelper;
import stubserver.StubServer;

/** Reference-data sync: roles and picture types at login, the reference tables and code rules when the main screen starts. */
@RunWith(RobolectricTestRunner.class)
public class DataSyncManagerTest {

    /**
     * The application context used for the database and preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0).useAsProxy();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Rows in a table; -1 while it does not exist yet. */
    private long count(String table) {
        // Any failure, such as a table not created yet, gives -1, so polling keeps waiting; the
        // cursor is closed only when the query succeeds.
        try {
            Cursor cursor = DbUtilsHelper.getDbUtils(context).execQuery("select count(*) from " + table);
            cursor.moveToFirst();
            long n = cursor.getLong(0);
            cursor.close();
            return n;
        } catch (Exception e) {
            return -1;
        }
    }

    @Test
    public void loginAndTheMainScreenFillTheTablesAndRules() {
        TestSupport.login();
        // Checked right after login without waiting, so these rows are written during login.
        assertEquals(20, count("ROLEINFOBEAN"));
        assertEquals(13, count("DTPZ_DIALOG"));
        assertEquals(1, PrefsHelper.getInt(context, "isadmin"));
        // Waits for every table and for the last rule together, since they arrive asynchronously.
        TestSupport.await("the reference tables", () -> count("DDPPS_SITE_INFO") == 5 && count("DDPPS_EMP_INFO") == 4
                && count("BS_DDPS_MOT") == 3 && count("LCJ_TYPE_INFO") == 4 && count("COMPANY_INFO") == 4 && count("BS_DDPS_POT") == 5
                && !PrefsHelper.getString(context, "code_guize_customer_name").isEmpty());
        // The Java literal "H\\d{10}" is the regex H\d{10}: H followed by ten digits.
        assertEquals("H\\d{10}", PrefsHelper.getString(context, "code_guize_zhu"));
        assertEquals("H\\d{13}", PrefsHelper.getString(context, "code_guize_zi"));
        assertEquals("R\\d{10}", PrefsHelper.getString(context, "code_guize_hui"));
        assertEquals("B\\d{8}", PrefsHelper.getString(context, "code_guize_dai"));
        assertEquals("F\\d{8}", PrefsHelper.getString(context, "code_guize_feng_che"));
        assertEquals("C\\d{4}", PrefsHelper.getString(context, "code_guize_customer_name"));
    }

    @Test
    public void anotherUserTheSameDayGetsTheDataOfItsSite() {
        TestSupport.login();
        TestSupport.await("the site's employees", () -> count("DDPPS_EMP_INFO") == 4);
        // The second user's login replaces the roles (11 rows, isadmin 0) and then the employee
        // rows (4 to 1).
        Robolectric.buildActivity(MainActivity.class, TestSupport.signIn("9001001", "123456")).setup();
        assertEquals(11, count("ROLEINFOBEAN"));
        assertEquals(0, PrefsHelper.getInt(context, "isadmin"));
        TestSupport.await("the hub's employees", () -> count("DDPPS_EMP_INFO") == 1);
    }
}

/*
 * Tests the problem-parcel query screen, its detail screen and the picture viewer against the stub
 * server. setUp uploads seven problems one minute apart, with p1 the newest, and a red JPEG for
 * the newest bill, so the received-problem query ("0") has data. The list shows six rows at first,
 * and pulling up loads the seventh; searching by bill narrows it to one row and records history.
 * The detail test taps the first row, waits for the picture, sends a reply that the server stores,
 * and opens the viewer. It then returns the detail's result so the list row shows as replied.
 */
package cn.com.elmelor.kdy.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.db.sqlite.Selector;
import com.melnodex.lib.ui.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.Callable;

import cn.com.elmelor.kdy.TestSupport;
import cn.com.elmelor.kdy.db.BillInfo;
import cn.com.elmelor.kdy.db.DbUtilsHelper;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.view.input.CustomEditText;
import stubserver.StubServer;

/** 问题件查询 (the Work grid's blank-label item: 登记问题件查询 "1" / 收到问题件查询 "0"), detail, reply and pictures. */
@RunWith(RobolectricTestRunner.class)
public class WtjcxActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0).useAsProxy();
        TestSupport.signIn();
        TestSupport.sync();
        // 上海浦东 registered seven problems about parcels this site (1001) sent, the newest with a
        // picture (WtjsmActivityTest registers and uploads one of this site's own).
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        StringBuilder problems = new StringBuilder("[");
        for (int i = 1; i <= 7; i++) {
            problems.append(i > 1 ? "," : "").append(problem("p" + i, "H100100000" + i, format.format(new Date(now - i * 60000L))));
        }
        // Sends the built JSON array to the stub server under the k8uploadProblem method, so the
        // query can read it back.
        TestSupport.dispose("k8uploadProblem", problems.append("]").toString());
        // A 300 by 200 solid red JPEG at quality 90, Base64-encoded into imgstr, belongs to bill
        // H1001000001 and has the same time as p1.
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        TestSupport.dispose("k8uploadProblemPic", "[{\"id\":\"img1\",\"billCode\":\"H1001000001\",\"registerDate\":\""
                + format.format(new Date(now - 60000L)) + "\",\"imgstr\":\"" + Base64.getEncoder().encodeToString(jpeg.toByteArray()) + "\"}]");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A problem as another site's app uploads it (db/Problem's JSON names). */
    private static String problem(String id, String bill, String time) {
        // Every field except id, bill and time is fixed; sendSiteCode 1001 ties each problem to
        // the signed-in site.
        return "{\"id\":\"" + id + "\",\"billCode\":\"" + bill + "\",\"scanType\":\"问题件\",\"problemReasion\":\"外包装破损\","
                + "\"scanMan\":\"周九\",\"scanSite\":\"H上海浦东\",\"sendSite\":\"H杭州西湖\",\"sendSiteCode\":\"1001\","
                + "\"remark\":\"纸箱破损\",\"scanDate\":\"" + time + "\",\"registerDate\":\"" + time + "\"}";
    }

    private static WtjcxActivity open(String queryType) {
        return Robolectric.buildActivity(WtjcxActivity.class, new Intent(RuntimeEnvironment.getApplication(), WtjcxActivity.class)
                .putExtra(WtjcxActivity.queryTypeKey, queryType)).setup().get();
    }

    private static ListView list(Activity activity) {
        // The pull-to-refresh wrapper holds the real ListView, which carries header views ahead of
        // the data rows.
        return ((PullToRefreshListView) activity.findViewById(R.id.list)).getRefreshableView();
    }

    private static void awaitRows(Activity activity, final int rows) {
        final ListView list = list(activity);
        TestSupport.await(rows + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Headers are not data rows, so they are subtracted; for example, 7 items with one
                // header counts as 6 rows.
                return list.getAdapter().getCount() - list.getHeaderViewsCount() == rows;
            }
        });
    }

    /** Drags the list up from its end and lets go, as a finger does to load more. */
    private static void pullUp(View view) {
        // Ten moves of 60 pixels, 10 ms apart, drag 600 pixels up from 10 pixels above the bottom;
        // the finger lifts at that last point 200 ms after going down.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() - 10f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 600, 0));
    }

    /** Taps a row; returns the Intent it sent to the detail screen. */
    private static Intent tapRow(WtjcxActivity activity, int row) {
        ListView list = list(activity);
        // Offset by the headers so that row 0 is the first data row; the click starts the detail
        // screen for result.
        list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list).performClick();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** Waits until the view shows the red picture uploaded with the problem. */
    private static void awaitPicture(final ImageView view) {
        TestSupport.await("picture", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The picture counts as shown once the drawable is a bitmap whose centre pixel is
                // clearly red (red above 200, green below 60), which leaves room for JPEG and
                // scaling changes.
                if (!(view.getDrawable() instanceof BitmapDrawable)) {
                    return false;
                }
                Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
                int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
                return Color.red(pixel) > 200 && Color.green(pixel) < 60;
            }
        });
    }

    @Test
    public void receivedProblemsByTimePagedAndByBill() throws Exception {
        WtjcxActivity activity = open("0");
        // Six rows arrive first; selecting position 6 scrolls to the end so the pull starts from
        // the last row.
        awaitRows(activity, 6);
        list(activity).setSelection(6);
        TestSupport.pump(100);
        pullUp(activity.findViewById(R.id.list));
        // The screen loads more half a second after the finger lets go.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        awaitRows(activity, 7);
        // Index 7 skips the header, so it is the seventh data row, the oldest problem.
        assertEquals("H1001000007", ((TextView) list(activity).getAdapter().getView(7, null, list(activity))
                .findViewById(R.id.id_wtjcx_billcode)).getText().toString());

        ((CustomEditText) activity.findViewById(R.id.view_edittext_erweima)).setText("H1001000003");
        activity.findViewById(R.id.id_order_screen_wtjcx_find).performClick();
        awaitRows(activity, 1);
        // A bill search is written to history under the bill code plus _03.
        assertNotNull(DbUtilsHelper.getDbUtils(activity).findFirst(Selector.from(BillInfo.class).where("id", "=", "H1001000003_03")));
    }

    @Test
    public void detailShowsPictureAndSendsReply() throws Exception {
        WtjcxActivity activity = open("0");
        awaitRows(activity, 6);
        // Row 0 is the newest problem, H1001000001, the one with the uploaded picture.
        Intent toDetail = tapRow(activity, 0);
        final WtjcxDetialActivity detail = Robolectric.buildActivity(WtjcxDetialActivity.class, toDetail).setup().get();
        ImageView photo = (ImageView) detail.findViewById(R.id.view_photo_image1);
        awaitPicture(photo);
        assertEquals("纸箱破损", TestSupport.text(detail, R.id.id_wtjcx_detial_problemCause_tv));

        ((TextView) detail.findViewById(R.id.id_wtjcx_detial_answer)).setText("已联系收件人");
        detail.findViewById(R.id.id_wtjcx_detial_submit).performClick();
        TestSupport.await("reply", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已提交".equals(TestSupport.text(detail, R.id.id_wtjcx_detial_submit));
            }
        });
        // The reply goes back to the server as a k8uploadProblem upload carrying the answer text
        // and the reply's author.
        JSONObject answered = server.store().uploaded("k8uploadProblem").get(0);
        assertEquals("已联系收件人", answered.getString("reversion"));
        assertEquals("张三", answered.getString("reversionMan"));

        // Tapping the photo starts the viewer, which is given the "pic" URL from the intent it was
        // started with.
        photo.performClick();
        Intent show = shadowOf(detail).getNextStartedActivity();
        // The viewer reads the URL under a key that is blank in this copy; it is given under that key too.
        ImageDisplayActivity viewer = Robolectric.buildActivity(ImageDisplayActivity.class,
                new Intent(show).putExtra("", show.getStringExtra("pic"))).setup().get();
        awaitPicture((ImageView) viewer.findViewById(R.id.id_image_display_view));

        // Back from the detail sets its result, which is handed to the list under the original
        // request; list index 1 is the first data row, now marked as replied.
        detail.onBackPressed();
        shadowOf(activity).receiveResult(toDetail, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals("已回复", ((TextView) list(activity).getAdapter().getView(1, null, list(activity))
                .findViewById(R.id.id_wtjcx_question_state)).getText().toString());
    }
}

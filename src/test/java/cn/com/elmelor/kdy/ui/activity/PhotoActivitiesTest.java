/*
 * Robolectric tests of the photo screens, each opened the way the Work tab opens it. Taps go
 * through the picture-source popup, and each request is answered with a real JPEG file. Set-up
 * signs in and syncs against the stub server, registers a media provider for the camera flow, and
 * binds MyService so the screens' upload button finds a service. photo and choose fill one slot;
 * takeBoth fills both and taps 完成; assertSaved then reads the bill's OptImg rows ordered by
 * picType. The DtpzActivity tests pick picture types in a dialog, photograph every grid cell, and
 * check the query against pictures the service uploaded earlier.
 */
package cn.com.elmelor.kdy.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.elmelor.kdy.TestSupport;
import cn.com.elmelor.kdy.base.BaseTitleActivity;
import cn.com.elmelor.kdy.db.DbUtilsHelper;
import cn.com.elmelor.kdy.db.OptImg;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.service.MyService;
import cn.com.elmelor.kdy.ui.view.input.CustomEditText;
import com.lidroid.xutils.db.sqlite.Selector;
import stubserver.StubServer;

/** The photo grid's screens: pictures from the camera or the album saved as DDPPS_OPT_IMG rows. */
@RunWith(RobolectricTestRunner.class)
public class PhotoActivitiesTest {

    /**
     * Valid bill code for the saving tests; "H12345" is the short code the screens must refuse.
     */
    private static final String BILL = "H1234567890";

    private StubServer server;
    private ServiceController<MyService> service;
    private int albumShots;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0).useAsProxy();
        TestSupport.signIn();
        TestSupport.sync();
        // Registers MediaScanner under the media authority, so the scan call that a camera Intent
        // triggers has a provider to answer it.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // The screens bind MyService for their upload button.
        service = Robolectric.buildService(MyService.class).create();
        // Binding this component now returns the binder of the service created above, so the
        // screens talk to this one instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MyService.class), service.get().onBind(null));
    }

    @After
    public void tearDown() {
        // The service is destroyed before the server it may still be talking to is stopped.
        service.destroy();
        server.stop();
    }

    /**
     * The device's media provider, as far as a camera Intent needs it: for a file:// EXTRA_OUTPUT
     * (app target SDK < 30) Android asks it to scan the file; here the file stays where it is.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }

        @Override
        public boolean onCreate() {
            // Reports the provider as loaded; the other operations answer with null or zero.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Opens a photo screen with the Intent the Work tab's photo grid sends. */
    private static <T extends Activity> T open(Class<T> screen) {
        // setup runs create, start and resume, so the screen is showing and its views can be
        // clicked.
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** Taps a photo slot, picks 拍照 or 相册 in the picker, and answers the request with a JPEG. */
    private void photo(final BaseTitleActivity screen, final int slot, boolean camera) throws Exception {
        screen.findViewById(slot).performClick();
        choose(screen, camera);
        // The result is handled asynchronously; a slot counts as filled once its picPath field is
        // set. Any slot id other than image1 is checked against picPath2.
        TestSupport.await("picture", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return (slot == R.id.view_photo_image1 ? screen.picPath1 : screen.picPath2) != null;
            }
        });
    }

    private void choose(Activity screen, boolean camera) throws Exception {
        // The picker is the most recently shown PopupWindow, opened by the slot tap just before.
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        picker.findViewById(camera ? R.id.pop_phone_dialog_take : R.id.pop_phone_dialog_photo).performClick();
        // The chosen button started an activity for result; its Intent tells which request to
        // answer.
        ShadowActivity.IntentForResult sent = shadowOf(screen).getNextStartedActivityForResult();
        Intent result = new Intent();
        File jpeg;
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, sent.intent.getAction());
            // For the camera, the screen chose the output file itself through EXTRA_OUTPUT, so the
            // JPEG is written there and the result Intent stays empty.
            jpeg = new File(((Uri) sent.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        } else {
            assertEquals(Intent.ACTION_PICK, sent.intent.getAction());
            // For the album, the test makes up a file in the cache directory and returns its Uri
            // as the result data. albumShots keeps successive picks apart, for example album0.jpg
            // and then album1.jpg.
            jpeg = new File(screen.getCacheDir(), "album" + (albumShots++) + ".jpg");
            result.setData(Uri.fromFile(jpeg));
        }
        // An 800x600 solid red bitmap compressed at quality 90 gives a non-empty JPEG, which
        // assertSaved requires.
        Bitmap shot = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.RED);
        // Creates the parent directory in case the camera's output path points into a folder that
        // does not exist yet.
        jpeg.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(jpeg)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The file is written before the result is delivered, so the screen finds it when it
        // handles the result.
        shadowOf(screen).receiveResult(sent.intent, Activity.RESULT_OK, result);
    }

    private static List<OptImg> rows(String bill) throws Exception {
        List<OptImg> rows = DbUtilsHelper.getDbUtils(RuntimeEnvironment.getApplication())
                .findAll(Selector.from(OptImg.class).where("billCode", "=", bill).orderBy("picType"));
        // A null from findAll becomes an empty list, so callers can assert isEmpty.
        return rows == null ? new ArrayList<OptImg>() : rows;
    }

    /** Fills both slots (first from the camera, second from the album), types the bill and taps 完成. */
    private void takeBoth(BaseTitleActivity screen, String bill) throws Exception {
        photo(screen, R.id.view_photo_image1, true);
        photo(screen, R.id.view_photo_image2, false);
        // Null leaves the bill field untouched, for the screen that generates its own number.
        if (bill != null) {
            ((CustomEditText) screen.findViewById(R.id.view_edittext_erweima)).setText(bill);
        }
        // Taps the action bar's feature button, which is the 完成 button on these screens.
        screen.findViewById(R.id.id_actionbar_theme1_feature).performClick();
    }

    private static void assertSaved(Activity screen, String bill, String... types) throws Exception {
        List<OptImg> rows = rows(bill);
        // Rows come ordered by picType, so the types must be passed in that order. Every row must
        // be unuploaded, carry site 1001 and point at a non-empty file, and the screen must be
        // finishing.
        assertEquals(types.length, rows.size());
        for (int i = 0; i < types.length; i++) {
            OptImg row = rows.get(i);
            assertEquals(types[i], row.getPicType());
            assertEquals("0", row.getIsupload());
            assertEquals("1001", row.getSiteCode());
            assertTrue(row.getImgstr(), new File(row.getImgstr()).length() > 0);
        }
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pickupPhotosSavedAsTypes1And2() throws Exception {
        LjpzActivity screen = open(LjpzActivity.class);
        takeBoth(screen, BILL);
        assertSaved(screen, BILL, "1", "2");
    }

    @Test
    public void pickupRefusesBillBreakingCodeRule() throws Exception {
        LjpzActivity screen = open(LjpzActivity.class);
        takeBoth(screen, "H12345");
        assertEquals("请输入正确的运单编号", ShadowToast.getTextOfLatestToast());
        assertTrue(rows("H12345").isEmpty());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void idCardPhotosSavedAsTypes3And4() throws Exception {
        ZjpzActivity screen = open(ZjpzActivity.class);
        takeBoth(screen, BILL);
        assertSaved(screen, BILL, "3", "4");
    }

    @Test
    public void receiptPhotosSavedAsTypes5And6() throws Exception {
        HzdpzActivity screen = open(HzdpzActivity.class);
        takeBoth(screen, BILL);
        assertSaved(screen, BILL, "5", "6");
    }

    @Test
    public void damagePhotosSavedAsTypes7And8() throws Exception {
        PspzActivity screen = open(PspzActivity.class);
        takeBoth(screen, BILL);
        assertSaved(screen, BILL, "7", "8");
    }

    @Test
    public void noLabelPhotosSavedUnderGeneratedNumber() throws Exception {
        WmdpzActivity screen = open(WmdpzActivity.class);
        takeBoth(screen, null);
        List<OptImg> all = DbUtilsHelper.getDbUtils(screen).findAll(OptImg.class);
        assertEquals(2, all.size());
        String bill = all.get(0).getBillCode();
        // No number was typed, so the generated bill is read from the first row and must be
        // exactly fifteen digits.
        assertTrue(bill, bill.matches("\\d{15}"));
        // picType is a string, so the ordering puts "10" before "9".
        assertSaved(screen, bill, "10", "9");
    }

    @Test
    public void noLabelRefusedWithoutBothPhotos() throws Exception {
        WmdpzActivity screen = open(WmdpzActivity.class);
        // Only the first slot is filled, from the album, so saving must be refused.
        photo(screen, R.id.view_photo_image1, false);
        screen.findViewById(R.id.id_actionbar_theme1_feature).performClick();
        assertEquals("请设置相应图片", ShadowToast.getTextOfLatestToast());
        assertTrue(DbUtilsHelper.getDbUtils(screen).findAll(OptImg.class).isEmpty());
        assertFalse(screen.isFinishing());
    }

    /** Ticks the named picture types in the 选择拍照类型 dialog and confirms. */
    private static void chooseTypes(String... names) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView types = (GridView) dialog.findViewById(R.id.item_dialog_dtpz_grid);
        // Runs pending main-looper work so the grid's child views exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        for (String name : names) {
            for (int i = 0; i < types.getChildCount(); i++) {
                // Matches cells by their checkbox label and clicks the whole cell for each given
                // name; names missing from the grid are skipped without error.
                if (name.equals(((CheckBox) types.getChildAt(i).findViewById(R.id.item_dtpz_radio)).getText().toString())) {
                    types.getChildAt(i).performClick();
                }
            }
        }
        dialog.findViewById(R.id.item_dialog_dtpz_ok).performClick();
    }

    /** Photographs every cell of DtpzActivity's grid (camera for the first, album for the rest). */
    private void photographCells(final DtpzActivity screen) throws Exception {
        final GridView cells = (GridView) screen.findViewById(R.id.id_dtpz_grid);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < cells.getCount(); i++) {
            final int taken = i + 1;
            // Uses the child view at position i, so this works only while every cell is a laid-out
            // child of the grid.
            cells.performItemClick(cells.getChildAt(i), i, i);
            // Cell 0 is taken with the camera, every later cell from the album.
            choose(screen, i == 0);
            TestSupport.await("picture", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Each picture adds one entry to optImgs, so after cell i the size must reach
                    // i + 1.
                    return screen.optImgs.size() == taken;
                }
            });
        }
    }

    private static List<String> cellTitles(DtpzActivity screen) {
        GridView cells = (GridView) screen.findViewById(R.id.id_dtpz_grid);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> titles = new ArrayList<String>();
        // Titles are read from laid-out children, so only cells that have views are counted.
        for (int i = 0; i < cells.getChildCount(); i++) {
            titles.add(((TextView) cells.getChildAt(i).findViewById(R.id.id_item_dtpz_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void dynamicPhotosOfChosenTypes() throws Exception {
        DtpzActivity screen = open(DtpzActivity.class);
        ((CustomEditText) screen.findViewById(R.id.view_edittext_erweima)).setText(BILL);
        screen.findViewById(R.id.id_dtpz_dialog).performClick();
        chooseTypes("破损包裹", "异常外包装");
        assertEquals(Arrays.asList("破损包裹", "异常外包装"), cellTitles(screen));
        photographCells(screen);
        screen.findViewById(R.id.id_actionbar_theme1_feature).performClick();
        assertEquals("保存完成", ShadowToast.getTextOfLatestToast());
        // Both dynamic pictures are stored with picType "13", whichever type names were chosen.
        assertSaved(screen, BILL, "13", "13");
    }

    /** 查询 (k8qryBillPhoto) lists the picture types the server holds for the bill and ticks them in the dialog. */
    @Test
    public void dynamicPhotoQueryShowsServerTypes() throws Exception {
        // Saves the two pickup pictures for the bill; uploadNow then pushes them, which the test
        // waits for as two k8uploadBillPic uploads.
        takeBoth(open(LjpzActivity.class), BILL);
        service.get().uploadNow();
        TestSupport.await("pictures uploaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.store().uploaded("k8uploadBillPic").size() == 2;
            }
        });
        DtpzActivity screen = open(DtpzActivity.class);
        ((CustomEditText) screen.findViewById(R.id.view_edittext_erweima)).setText(BILL);
        // The query asks the server which picture types it holds for the bill; the grid then shows
        // one cell per type, titled 揽件包裹 and 揽件货物 here.
        screen.findViewById(R.id.id_dtpz_find).performClick();
        TestSupport.await("bill photos", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cellTitles(screen).size() == 2;
            }
        });
        assertEquals(Arrays.asList("揽件包裹", "揽件货物"), cellTitles(screen));
        screen.findViewById(R.id.id_dtpz_dialog).performClick();
        GridView types = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.item_dialog_dtpz_grid);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> ticked = new ArrayList<String>();
        for (int i = 0; i < types.getChildCount(); i++) {
            CheckBox type = (CheckBox) types.getChildAt(i).findViewById(R.id.item_dtpz_radio);
            // Collects the checked labels in grid order, so the query must have ticked exactly the
            // two types it found.
            if (type.isChecked()) {
                ticked.add(type.getText().toString());
            }
        }
        assertEquals(Arrays.asList("揽件包裹", "揽件货物"), ticked);
    }

    @Test
    public void dynamicPhotoRefusals() throws Exception {
        DtpzActivity screen = open(DtpzActivity.class);
        CustomEditText bill = (CustomEditText) screen.findViewById(R.id.view_edittext_erweima);
        bill.setText("H12345");
        screen.findViewById(R.id.id_dtpz_dialog).performClick();
        // The bill code is checked both when the type dialog is opened and when the query is run,
        // each with its own toast.
        assertEquals("请检查订单编号是否正确", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.id_dtpz_find).performClick();
        assertEquals("请输入正确的运单编号", ShadowToast.getTextOfLatestToast());
        bill.setText(BILL);
        screen.findViewById(R.id.id_dtpz_dialog).performClick();
        // A type is chosen but no picture is taken, so saving fails with 图片不允许有空 and leaves no
        // rows.
        chooseTypes("签收底单");
        screen.findViewById(R.id.id_actionbar_theme1_feature).performClick();
        assertEquals("图片不允许有空!", ShadowToast.getTextOfLatestToast());
        assertTrue(rows(BILL).isEmpty());
        assertFalse(screen.isFinishing());
    }
}

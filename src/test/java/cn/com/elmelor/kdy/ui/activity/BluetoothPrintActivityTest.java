/*
 * Drives label printing end to end under Robolectric, from a host screen through the print options
 * dialog or BluetoothPrintActivity to the bytes a simulated Bluetooth printer receives. setUp
 * registers one bonded device at PRINTER and starts a daemon thread that copies everything written
 * to the shared RFCOMM socket into printed. awaitLabels and received read that buffer under the
 * same lock. Labels are counted by their "PRINT\r\n" terminator in the GBK-decoded stream. A stub
 * server, started per test and used as the proxy, answers the app's network calls and is stopped
 * in tearDown.
 */
package cn.com.elmelor.kdy.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.elmelor.kdy.TestSupport;
import cn.com.elmelor.kdy.db.LuDanInfo;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.task.WaybillUploader;
import cn.com.elmelor.kdy.task.bluetooth.BluetoothDeviceList;
import cn.com.elmelor.kdy.task.bluetooth.PrintDialogHelper;
import cn.com.elmelor.kdy.utils.DbRecordUtils;
import cn.com.elmelor.kdy.utils.SubOrderValidator;
import com.lidroid.xutils.db.sqlite.Selector;
import com.melnodex.lib.util.DateUtils;
import com.melnodex.lib.util.PrefsHelper;
import stubserver.StubServer;

/** Label printing: the print options dialog, then BluetoothPrintActivity on Robolectric's Bluetooth printer. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothPrintActivityTest {

    /**
     * MAC address used both for the bonded device in setUp and for the printer preferences in
     * savePrinter.
     */
    private static final String PRINTER = "00:11:22:33:44:55";
    /**
     * Main bill code; the child piece codes are this code followed by 001, 002 and 003.
     */
    private static final String BILL = "H1234567890";

    private StubServer server;
    /**
     * Kept so noPrinterOrFailedConnectionGivesMessage can close it and make later connections
     * fail.
     */
    private BluetoothSocket socket;
    /**
     * Written by the reader thread and read by the test thread, so every access synchronizes on
     * this object.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0).useAsProxy();
        // Without these runtime permissions the app's Bluetooth connect and scan calls would not
        // be permitted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter reports exactly one bonded device, named SPRT-T9, which is the name
        // awaitConnected expects in the tip text.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice(PRINTER);
        shadowOf(printer).setName("SPRT-T9");
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        // Robolectric hands every RFCOMM socket of the test the same socket; its pipe holds ~1 KB,
        // so the printer side is read while the app writes.
        socket = printer.createRfcommSocketToServiceRecord(UUID.randomUUID());
        // Whatever the app writes to the socket's output stream comes out of this stream.
        final InputStream sink = shadowOf(socket).getOutputStreamSink();
        Thread reader = new Thread() {
            @Override
            public void run() {
                byte[] buffer = new byte[4096];
                try {
                    // The loop ends when read returns -1 at end of stream; an IOException ends it
                    // too.
                    for (int n; (n = sink.read(buffer)) > 0; ) {
                        // Same lock as received(), so a half-written chunk is never decoded.
                        synchronized (printed) {
                            printed.write(buffer, 0, n);
                        }
                    }
                } catch (IOException e) {
                    // the writer is gone
                }
            }
        };
        // A daemon thread blocked in read does not keep the JVM alive after the tests end.
        reader.setDaemon(true);
        reader.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** New 3-piece waybill with a receipt: saved by WaybillUploader, printed with the dialog's defaults on a searched printer. */
    @Test
    public void printsNewWaybillOnSearchedPrinter() throws Exception {
        TestSupport.signIn();
        final JjldHsActivity entry = Robolectric.buildActivity(JjldHsActivity.class).setup().get();
        LuDanInfo waybill = waybill();
        waybill.setReceipt("R1234567890");
        // The upload completes asynchronously, so the test polls the local database for the record
        // instead of reading it at once.
        new WaybillUploader(entry).uploadWaybill(waybill);
        TestSupport.await("saved waybill", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return entry.dbUtils.findFirst(Selector.from(LuDanInfo.class).where("billCode", "=", BILL)) != null;
            }
        });
        LuDanInfo saved = entry.dbUtils.findFirst(Selector.from(LuDanInfo.class).where("billCode", "=", BILL));
        // Flips from the "0" set in waybill() to "1" once the upload has gone through.
        assertEquals("1", saved.getIsupload());
        // The stored list also gains the first piece, BILL001, besides the 002 and 003 codes given
        // in waybill().
        assertEquals(";" + BILL + "001;" + BILL + "002;" + BILL + "003;", saved.getBillCodeSub());
        // The positive button of the dialog shown after saving opens printing and finishes the
        // entry screen.
        press(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(entry.isFinishing());

        BluetoothPrintActivity print = TestSupport.next(entry, BluetoothPrintActivity.class).get();
        // nothing saved yet: the stored printer cannot be reached
        assertEquals("重新连接失败", ShadowToast.getTextOfLatestToast());
        // with a receipt, the Huisen build first asks the server for the scan site's routing
        print.findViewById(R.id.id_bluetooth_print_btn).performClick();
        // Polls until the latest dialog is a support-library AlertDialog, which tells it apart
        // from framework dialogs.
        TestSupport.await("reconnect question", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog;
            }
        });
        // Declining the reconnect opens the device search for a result, with request code 1.
        press(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        ShadowActivity.IntentForResult search = shadowOf(print).getNextStartedActivityForResult();
        assertEquals(1, search.requestCode);
        // The device list is built from the very intent the print screen started, so it runs as
        // the real search screen.
        BluetoothDeviceList list = Robolectric.buildActivity(BluetoothDeviceList.class, search.intent).setup().get();
        ListView devices = (ListView) list.findViewById(R.id.bluetooth_device_list);
        // Position 0 is the only bonded device registered in setUp.
        devices.performItemClick(null, 0, 0);
        assertEquals(PRINTER, PrefsHelper.getString(list, BluetoothDeviceList.KEY_PRINTER_ADDRESS));
        // Feeds the list's result intent back to the print screen as the answer to the search
        // request.
        shadowOf(print).receiveResult(search.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        awaitConnected(print);

        // The second click prints, now that the tip shows the printer as connected.
        print.findViewById(R.id.id_bluetooth_print_btn).performClick();
        // sender, receiver, sender+receiver, shelf, child pieces 2 and 3, receipt
        String labels = awaitLabels(7);
        assertTrue(labels, labels.contains(BILL));
        assertTrue(labels, labels.contains("上海分拨中心"));
        assertTrue(labels, labels.contains("H上海浦东"));
        // The count of 3 comes from setCount in waybill().
        assertTrue(labels, labels.contains("总件数 3件"));
        assertTrue(labels, labels.contains("第002/3件"));
        assertTrue(labels, labels.contains("第003/3件"));
        assertTrue(labels, labels.contains("R1234567890"));
    }

    /** Reprint of a saved waybill as MberInquiryActivity asks for it, only the child labels chosen, on the saved printer. */
    @Test
    public void reprintsChildLabelsOnSavedPrinter() throws Exception {
        TestSupport.signIn();
        MberInquiryActivity host = Robolectric.buildActivity(MberInquiryActivity.class).setup().get();
        // Saved directly to the local database with no upload, so isupload stays "0".
        host.dbUtils.save(waybill());
        LuDanInfo saved = host.dbUtils.findFirst(Selector.from(LuDanInfo.class).where("billCode", "=", BILL));
        // With a printer in preferences, BluetoothPrintActivity connects without a search.
        savePrinter();

        new PrintDialogHelper().handlePrint(host, saved, false, false);
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checking then unchecking leaves each of these four boxes off whatever its default. Only
        // the child box, and the receipt box, which has nothing to print here, keep their
        // defaults.
        for (int id : new int[] {R.id.id_sender_check, R.id.id_accpter_check, R.id.id_sender_accpt_check,
                R.id.id_shief_check}) {
            CheckBox box = (CheckBox) options.findViewById(id);
            box.setChecked(true);
            box.setChecked(false);
        }
        press(options.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent intent = shadowOf(host).peekNextStartedActivity();
        // This choice reaches BluetoothPrintActivity as index "2"; the failure test starts it
        // directly with "-1".
        assertEquals("2", intent.getStringExtra("index"));
        // Unlike the new-waybill flow, the reprint keeps its host open.
        assertFalse(host.isFinishing());

        ActivityController<BluetoothPrintActivity> screen = TestSupport.next(host, BluetoothPrintActivity.class);
        BluetoothPrintActivity print = screen.get();
        awaitConnected(print);
        // Snapshot of live threads, so that threads started by the print click can be isolated by
        // difference.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        print.findViewById(R.id.id_bluetooth_print_btn).performClick();
        // Two labels: child pieces 2 and 3.
        String labels = awaitLabels(2);
        assertTrue(labels, labels.contains("主单号:" + BILL));
        assertTrue(labels, labels.contains("H上海浦东"));
        assertTrue(labels, labels.contains("第002/3件"));
        assertTrue(labels, labels.contains("第003/3件"));

        // leaving during the countdown that locks printing ends its timer
        final Set<Thread> timers = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        timers.removeAll(before);
        // java.util.Timer names its threads "Timer-" plus a number, so this keeps only timer
        // threads.
        timers.removeIf(thread -> !thread.getName().startsWith("Timer-"));
        // Printing must have started at least one timer for the shutdown check below to mean
        // anything.
        assertFalse(timers.isEmpty());
        screen.pause().stop().destroy();
        // Polls until every timer thread found above has died.
        TestSupport.await("countdown timer ended", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Thread timer : timers) {
                    if (timer.isAlive()) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /** The print options dialog: a paper bill gets none, a child range past the count and an empty choice print nothing. */
    @Test
    public void printDialogRefusals() throws Exception {
        MberInquiryActivity paperHost = Robolectric.buildActivity(MberInquiryActivity.class).setup().get();
        LuDanInfo paper = waybill();
        // "0" marks a paper bill; handlePrint then finishes the host without showing the options.
        paper.setBlElectronic("0");
        new PrintDialogHelper().handlePrint(paperHost, paper, false, false);
        assertTrue(paperHost.isFinishing());

        MberInquiryActivity host = Robolectric.buildActivity(MberInquiryActivity.class).setup().get();
        new PrintDialogHelper().handlePrint(host, waybill(), false, false);
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) options.findViewById(R.id.id_mberInquiry_number_b)).setText("4");
        press(options.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("末尾订单数不能大于总订单数", ShadowToast.getTextOfLatestToast());
        // All six print types end unchecked, so the second press has nothing to print.
        for (int id : new int[] {R.id.id_sender_check, R.id.id_accpter_check, R.id.id_sender_accpt_check,
                R.id.id_shief_check, R.id.id_child_check, R.id.id_receipt_check}) {
            CheckBox box = (CheckBox) options.findViewById(id);
            box.setChecked(true);
            box.setChecked(false);
        }
        press(options.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("未选择打印任何类型面单", ShadowToast.getTextOfLatestToast());
        // Neither refusal started an activity.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertFalse(host.isFinishing());
    }

    /** No printer saved, then a printer that refuses the connection. */
    @Test
    public void noPrinterOrFailedConnectionGivesMessage() throws Exception {
        TestSupport.signIn();
        // Starts the screen the way the options dialog does, with the index "-1" and no saved
        // printer.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BluetoothPrintActivity.class)
                .putExtra("ludan", waybill()).putExtra("index", "-1");
        final BluetoothPrintActivity print = Robolectric.buildActivity(BluetoothPrintActivity.class, intent).setup().get();
        // With nothing saved, the click asks whether to reconnect; the positive answer tries and
        // fails at once.
        print.findViewById(R.id.id_bluetooth_print_btn).performClick();
        press(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("自动连接失败,可以尝试重新搜索设备配对！", ShadowToast.getTextOfLatestToast());
        // the device list hands back a device without a name: the progress dialog does not stay
        shadowOf(print).callOnActivityResult(1, Activity.RESULT_OK,
                new Intent().putExtra(BluetoothDeviceList.EXTRA_DEVICE_ADDRESS, PRINTER));
        assertEquals("请尝试重新连接", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // a named device while no printer is saved: the connection fails off the main thread
        shadowOf(print).callOnActivityResult(1, Activity.RESULT_OK, new Intent()
                .putExtra(BluetoothDeviceList.EXTRA_DEVICE_ADDRESS, PRINTER).putExtra(BluetoothDeviceList.KEY_DEVICE_NAME, "SPRT-T9"));
        // Polls until the progress dialog closes after the background attempt.
        TestSupport.await("failure shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertEquals("蓝牙连接失败", TestSupport.text(print, R.id.id_bluetooth_print_tip));

        savePrinter();
        // Robolectric's socket refuses to connect once closed
        socket.close();
        // The restart button reconnects to the saved printer, which now fails on the closed
        // socket.
        print.findViewById(R.id.id_bluetooth_print_restart).performClick();
        TestSupport.await("connection failure", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "蓝牙连接失败".equals(TestSupport.text(print, R.id.id_bluetooth_print_tip));
            }
        });
        // it retries once, then leaves the buttons to the user
        final Button restart = (Button) print.findViewById(R.id.id_bluetooth_print_restart);
        TestSupport.await("buttons back", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return restart.isEnabled();
            }
        });
        // Waits a further 500 ms and checks again, so a later retry that disabled the button again
        // would fail the test.
        TestSupport.pump(500);
        assertTrue(restart.isEnabled());
        assertEquals("重连上次设备", restart.getText().toString());
        // No failed attempt wrote any bytes to the printer.
        assertEquals(0, printed.size());
    }

    /** A waybill as the entry screen fills it: 3 pieces from site 1001 to 2001. */
    private static LuDanInfo waybill() {
        LuDanInfo lu = new LuDanInfo();
        // Fresh id per call, so each waybill is a separate record.
        lu.setId(DbRecordUtils.generateUuid());
        lu.setBillCode(BILL);
        lu.setCount("3");
        // Converts newline-separated child codes into the stored list form.
        lu.setBillCodeSub(SubOrderValidator.toSemicolonList(BILL + "002\n" + BILL + "003\n"));
        // "1" marks an electronic bill; printDialogRefusals sets "0" to get a paper bill.
        lu.setBlElectronic("1");
        lu.setSendSiteCode("1001");
        lu.setScanSite("H杭州西湖");
        lu.setSendSite("H杭州西湖");
        lu.setRegisterSite("H杭州西湖");
        lu.setScanMan("张三");
        lu.setScanManCode("1001001");
        // Not yet uploaded; WaybillUploader changes this to "1".
        lu.setIsupload("0");
        lu.setOptDate(DateUtils.getCurrentDate());
        lu.setOptTime(DateUtils.getCurrentDateTime());
        lu.setSendDate(DateUtils.getCurrentDateTime());
        // Destination and sorting center are among the texts the printed labels are checked for.
        lu.setDestination("H上海浦东");
        lu.setDispatchSite("H上海浦东");
        lu.setDispatchSiteCode("2001");
        lu.setDestinationCenter("上海分拨中心");
        lu.setReceiverName("王五");
        lu.setReceiverPhone("13900002001");
        lu.setReceiverAddress("上海市浦东新区世纪大道1号");
        lu.setSenderName("赵六");
        lu.setSenderPhone("13900001009");
        lu.setGoodsName("文件");
        lu.setPackType("纸箱");
        lu.setWeight("2");
        lu.setVolumWeight("0");
        lu.setSettlementWeight("2");
        lu.setGoodsMoney("0");
        lu.setTransportExpenses("12");
        lu.setDispatchMode("派送");
        lu.setTopayment("");
        lu.setRemark("轻放");
        lu.setJsonStatus("1");
        lu.setProductType("经济普货");
        return lu;
    }

    /** The printer as BluetoothDeviceList saves the chosen one. */
    private static void savePrinter() {
        // Sets the device address, printer address and name under the same keys the device list
        // uses.
        PrefsHelper.put(RuntimeEnvironment.getApplication(), BluetoothDeviceList.KEY_DEVICE_ADDRESS, PRINTER);
        PrefsHelper.put(RuntimeEnvironment.getApplication(), BluetoothDeviceList.KEY_PRINTER_ADDRESS, PRINTER);
        PrefsHelper.put(RuntimeEnvironment.getApplication(), BluetoothDeviceList.KEY_DEVICE_NAME, "SPRT-T9");
    }

    /** A dialog button: its listener runs from the main looper. */
    private static void press(Button button) {
        button.performClick();
        // Runs the tasks the click posted to the main looper, so its effects are visible when
        // press returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void awaitConnected(final BluetoothPrintActivity print) {
        // Polls the tip text until it shows the connected state with the device name set in setUp.
        TestSupport.await("printer connection", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已连接:SPRT-T9".equals(TestSupport.text(print, R.id.id_bluetooth_print_tip));
            }
        });
    }

    /** What the printer received once the given number of labels were printed. */
    private String awaitLabels(final int labels) {
        TestSupport.await(labels + " labels", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The -1 limit keeps the trailing empty piece, so the piece count minus one equals
                // the number of terminators. For example, "APRINT\r\nBPRINT\r\n" splits into "A",
                // "B" and "", which gives 3 - 1 = 2.
                return received().split("PRINT\r\n", -1).length - 1 >= labels;
            }
        });
        // Waits 300 ms longer and then asserts the exact count, so any extra label written late
        // fails the test.
        TestSupport.pump(300);
        String all = received();
        assertEquals(all, labels, all.split("PRINT\r\n", -1).length - 1);
        return all;
    }

    private String received() {
        synchronized (printed) {
            // Decoded as GBK; the Chinese label texts match only in that encoding.
            return new String(printed.toByteArray(), Charset.forName("GBK"));
        }
    }
}

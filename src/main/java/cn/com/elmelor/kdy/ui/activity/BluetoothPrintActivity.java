/*
 * Runs the print screen for one waybill over a Bluetooth printer. onCreate reads the waybill and
 * an optional item index from the intent and then starts connecting. Each connection outcome comes
 * back as a message to connectHandler, which records connected, keeps the printer object for the
 * device family and enables or disables the two buttons. A print tap goes through onClick,
 * sometimes through prepareReceipt, and then to startPrint. startPrint either asks how to connect
 * when no device address is known, or hands the printer to PrintDispatcher, prints, and starts a
 * Timer whose ticks go to countdownHandler to lock the print button for a few seconds.
 */
package cn.com.elmelor.kdy.ui.activity;

import HPRTAndroidSDKA300.HPRTPrinterHelper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.elmelor.kdy.db.LuDanInfo;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.task.DestinationQuery;
import cn.com.elmelor.kdy.task.bluetooth.BluetoothConnection;
import cn.com.elmelor.kdy.task.bluetooth.BluetoothDeviceList;
import cn.com.elmelor.kdy.task.bluetooth.BluetoothPrinter;
import cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer.PrinterDriver;
import cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer.Printer_define;
import cn.com.elmelor.kdy.task.bluetooth.PrintDispatcher;
import cn.com.elmelor.kdy.ui.DdpApplication;
import cn.com.elmelor.kdy.utils.AppUtil;
import cn.com.elmelor.kdy.utils.StrUtil;

import com.melnodex.lib.util.PrefsHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lidroid.xutils.util.LogUtils;
import com.printer.sdk.CpclPrinter;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class BluetoothPrintActivity extends Activity implements View.OnClickListener {

    /**
     * Replaced by a new BluetoothPrinter on each connect or search attempt; onDestroy releases
     * whichever one is current.
     */
    protected BluetoothConnection connection;
    private TextView titleView;
    private ImageView backButton;
    private TextView tipView;
    private Button printButton;
    private Button restartButton;

    private String deviceName;

    /**
     * Set only by connectHandler. When it is false at a print tap, onClick clears the device
     * address and name so that startPrint asks how to connect.
     */
    boolean connected = false;
    private String ludanIndex;
    private LuDanInfo ludanInfo;
    private ProgressDialog progressDialog;
    /**
     * Null means no device is known yet, and startPrint then shows the connect-or-search dialog
     * instead of printing. Filled from the device list result or, after a successful connection,
     * from the saved preferences.
     */
    private String deviceAddress;
    private BluetoothAdapter bluetoothAdapter;
    private PrintDispatcher printManager;

    private CpclPrinter printerSdk;
    /**
     * Starts as a JLP351 driver and is replaced by the application's driver on a success message
     * when AppUtil.isDisabled() is true; startPrint hands it to the dispatcher in that same case.
     */
    private PrinterDriver printerDriver = new PrinterDriver(Printer_define.PRINTER_MODEL.JLP351);

    /**
     * Set true on each reported outcome and cleared again by resetButtons.
     */
    private boolean needsReset = false;
    /**
     * True while the automatic retry after a first failure (code 102) runs, so that a second 102
     * does not start another retry.
     */
    private boolean retrying = false;
    /**
     * Seconds left before printing is allowed again; CountdownTask posts the value and then
     * decrements it.
     */
    private int countdown;
    private Timer countdownTimer;

    /**
     * Used at start-up and by the restart button; it passes false, so the retry flag is cleared.
     */
    private void reconnect() {
        connectBluetooth(false);
    }

    /**
     * refresh changes the wording and marks the retry after a failure. Both paths create a fresh
     * BluetoothPrinter and disable both buttons until connectHandler reports a result.
     */
    private void connectBluetooth(boolean refresh) {
        retrying = refresh;
        // An existing connection with a known address is kept, and no new printer object is made.
        if (connected && deviceAddress != null) {
            Toast.makeText(this, "蓝牙已经连接成功", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            if (bluetoothAdapter == null) {
                Toast.makeText(this, "该手机没有连接蓝牙", Toast.LENGTH_SHORT).show();
                return;
            }
            // If Bluetooth is off, only the system enable request is launched and no connection is
            // attempted here.
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                this.startActivityForResult(enableIntent, 3);
            } else {
                // The printer is built and attached with the same handler, so its outcome arrives
                // as a message to connectHandler.
                connection = new BluetoothPrinter(this, connectHandler);
                connection.attach(this, connectHandler);
                if (refresh) {
                    Toast.makeText(this, "正在连接", Toast.LENGTH_SHORT).show();
                    restartButton.setText("正在连接。。。");
                } else {
                    Toast.makeText(this, "尝试重新连接", Toast.LENGTH_SHORT).show();
                    restartButton.setText("正在尝试重新连接。。。");
                }
                restartButton.setEnabled(false);
                restartButton.setBackgroundColor(Color.parseColor("#999999"));

                printButton.setEnabled(false);
                printButton.setBackgroundColor(Color.parseColor("#999999"));

            }
        } catch (Exception e) {
            // Any exception while building or attaching the printer is shown as a reconnect
            // failure and leaves the buttons as they were.
            Toast.makeText(this, "重新连接失败", Toast.LENGTH_SHORT).show();
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Prints the waybill if a device address is known. Otherwise it only offers to reconnect to
     * the last device or to search again, and nothing is printed on that path.
     */
    private void startPrint() {
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "该手机没有连接蓝牙", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            this.startActivityForResult(enableIntent, 3);
        } else {
            if (deviceAddress == null) {
                // Confirming shows the progress dialog, which connectHandler later dismisses, and
                // attaches a new printer. "重新搜索" starts a device search instead.
                AlertDialog.Builder confirm = new AlertDialog.Builder(
                        BluetoothPrintActivity.this).setTitle("提示：")
                        .setMessage("是否连接到上次设备？");

                confirm.setPositiveButton("确认连接",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                progressDialog.show();
                                try {
                                    connection = new BluetoothPrinter(
                                            BluetoothPrintActivity.this,
                                            connectHandler);
                                    connection.attach(
                                            BluetoothPrintActivity.this,
                                            connectHandler);
                                } catch (Exception e) {

                                    Toast.makeText(BluetoothPrintActivity.this,
                                            "自动连接失败,可以尝试重新搜索设备配对！",
                                            Toast.LENGTH_SHORT).show();
                                    progressDialog.dismiss();
                                    ThrowableExtension.printStackTrace(e);
                                }

                            }
                        });

                confirm.setNegativeButton("重新搜索",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                connection = new BluetoothPrinter(
                                        BluetoothPrintActivity.this,
                                        connectHandler);
                                connection.start();

                            }
                        }).show();

            } else {
                // On HM300 devices no printer object is passed. On other devices the object
                // depends on AppUtil.isDisabled(), matching what connectHandler stored on code
                // 101.
                printManager.setAddress(deviceAddress);
                if (!AppUtil.isHm300Device(this)) {
                    if (connected) {
                        if (AppUtil.isDisabled()) {
                            printManager.setPrinterProfile(printerDriver);
                        } else {
                            printManager.setSdkPrinter(printerSdk);
                        }
                    } else {
                        Toast.makeText(this, "蓝牙未连接", Toast.LENGTH_SHORT).cancel();
                    }
                }

                // An empty index prints the whole waybill through printOrder. An index such as "2"
                // prints item 2 through printOrderAt.
                int printIndex = StrUtil.isEmpty(ludanIndex) ? -1 : Integer.parseInt(ludanIndex);
                if (printIndex == -1) {
                    printManager.printOrder(this, ludanInfo);
                } else {
                    printManager.printOrderAt(this, ludanInfo, Integer.parseInt(ludanIndex));
                }

                // 打印后按秒倒计时，结束前不能再次打印
                countdown = 6;
                // Runs at once and then every 1000 ms, so countdownHandler receives 6, 5, ..., 0
                // over about six seconds.
                countdownTimer = new Timer();
                countdownTask = new CountdownTask();
                countdownTimer.schedule(countdownTask, 0, 1000);
            }

        }
    }

    /**
     * Kept so that the countdown handler can cancel it together with the timer when the count
     * reaches zero.
     */
    private CountdownTask countdownTask;

    /**
     * Each tick posts the current count and then decrements it. Once onDestroy has nulled the
     * timer or the handler, ticks post nothing.
     */
    class CountdownTask extends TimerTask {


        public CountdownTask() {

        }

        @Override
        public void run() {
            try {
                if (countdownTimer != null && countdownHandler != null) {
                    countdownHandler.sendEmptyMessage(countdown--);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

    }

    /**
     * Interprets connection outcome codes. HM300 devices report 0 for success and -1 to -4 for
     * failures. Other devices report 101 for success, 102 for failure, 103 for a closed connection
     * and 104 when there is no device. Success calls onConnectSuccess, and a failure text is shown
     * with the buttons re-enabled. The progress dialog is closed whatever the code was. Returning
     * false lets the Handler's own handleMessage run as well.
     */
    private Handler connectHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String result = null;
            boolean success = false;
            if (AppUtil.isHm300Device(BluetoothPrintActivity.this)) {
                switch (msg.what) {
                    case 0:
                        connected = true;
                        success = true;
                        break;
                    case -1:
                        result = "连接异常，蓝牙连接失败";
                        connected = false;
                        break;
                    case -2:
                        result = "蓝牙地址错误，蓝牙连接失败";
                        connected = false;
                        break;
                    case -3:
                        result = "打印机与SDK不匹配，蓝牙连接失败";
                        connected = false;
                        break;
                    case -4:
                        result = "SO库加载错误，蓝牙连接失败";
                        connected = false;
                        break;
                    default:
                        break;
                }
            } else {
                switch (msg.what) {
                    case 101:
                        connected = true;
                        // Keeps the printer object that startPrint hands to PrintDispatcher under
                        // the same condition.
                        if (AppUtil.isDisabled()) {
                            DdpApplication.getInstance();
                            printerDriver = DdpApplication.printerDriver;
                        } else {
                            printerSdk = CpclPrinter.instance;
                        }
                        success = true;
                        break;
                    case 102:
                        connected = false;
                        tipView.setText("蓝牙连接失败");
                        needsReset = true;
                        resetButtons();
                        // A first 102 retries at once with the "connecting" wording, and
                        // connectBluetooth disables both buttons again until the next message. A
                        // failed retry leaves them enabled.
                        if (!retrying) {
                            connectBluetooth(true);
                        }
                        break;
                    case 103:
                        result = "蓝牙连接关闭";
                        connected = false;
                        break;
                    case 104:
                        result = "没有可连接的设备";
                        connected = false;
                        break;
                    default:
                        break;
                }
            }

            if (success) {
                tipView.setText("蓝牙连接成功");
                needsReset = true;
                onConnectSuccess();
            } else if (result != null) {
                tipView.setText(result);
                needsReset = true;
                resetButtons();
            }

            // Dismissed only while the activity is not finishing, and any dismiss error is only
            // logged.
            if (progressDialog != null && progressDialog.isShowing()) {
                if (BluetoothPrintActivity.this != null && !BluetoothPrintActivity.this.isFinishing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
            return false;
        }

    });

    /**
     * If no address was chosen in this session, as after the automatic connect in onCreate, the
     * last device's address and name are read back from preferences. The tip can then show the
     * name, and startPrint can print directly.
     */
    private void onConnectSuccess() {
        if (StrUtil.isEmpty(deviceAddress)) {
            deviceAddress = PrefsHelper.getString(this, BluetoothDeviceList.KEY_DEVICE_ADDRESS);
            deviceName = PrefsHelper.getString(this, BluetoothDeviceList.KEY_DEVICE_NAME);
        }
        printButton.setText("打印");
        Toast.makeText(this, "蓝牙连接成功", Toast.LENGTH_SHORT).show();
        tipView.setText("已连接:" + deviceName);
        restartButton.setText("重连上次设备");
        restartButton.setEnabled(true);
        restartButton.setBackgroundResource(R.drawable.click_took_turn);
        printButton.setEnabled(true);
        printButton.setBackgroundResource(R.drawable.click_query_effect);

    }


    /**
     * Re-enables both buttons after a failure. The print button stays usable, and tapping it while
     * disconnected leads to the connect dialog in startPrint.
     */
    private void resetButtons() {
        needsReset = false;
        restartButton.setText("重连上次设备");
        restartButton.setEnabled(true);
        restartButton.setBackgroundResource(R.drawable.click_took_turn);

        printButton.setEnabled(true);
        printButton.setBackgroundResource(R.drawable.click_query_effect);
    }

    /**
     * Receives countdown values and acts only on 0 to 6. Values 1 to 6 show the seconds and keep
     * the print button disabled. At 0 it restores the button and cancels the timer and the task.
     * Any other value, such as -1, is ignored.
     */
    private Handler countdownHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            LogUtils.i("msg.what: " + msg.what);
            if (msg.what > -1 && msg.what < 7) {
                if (msg.what == 0) {
                    printButton.setText("打印");
                    printButton.setEnabled(true);
                    printButton.setBackgroundColor(getResources().getColor(R.color.theme_color));
                    try {
                        countdownTimer.cancel();
                        countdownTimer = null;
                        countdownTask.cancel();
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                } else {
                    printButton.setText(msg.what + "秒后可再次操作");
                    printButton.setEnabled(false);
                    printButton.setBackgroundColor(Color.parseColor("#999999"));

                }
            }
            return false;
        }

    });

    /**
     * Looks up the destination for the waybill's scan site and stores the returned fenbo value,
     * turning null into an empty string. It prints only then, so the receipt field is set before
     * startPrint runs.
     */
    public void prepareReceipt(final LuDanInfo info) {
        String scanSite = info.getScanSite();
        new DestinationQuery(DdpApplication.getInstance()).queryDestination(scanSite, new DestinationQuery.DestinationCallback() {

            @Override
            public void onDestination(String destination, String fenbo) {
                fenbo = StrUtil.emptyIfNull(fenbo);
                info.setFenboHuiDan(fenbo);
                startPrint();
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Request 1 carries the device picked in the device list. Request 2 starts the current
     * connection when the result is OK, and otherwise reports that Bluetooth did not start.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String message;
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    final Intent intent = data;
                    // The address and name come from the list's extras. If either is empty, the
                    // progress dialog is closed and the user is asked to reconnect.
                    deviceAddress = data.getExtras().getString(BluetoothDeviceList.EXTRA_DEVICE_ADDRESS);
                    deviceName = data.getExtras().getString(BluetoothDeviceList.KEY_DEVICE_NAME);
                    progressDialog.show();
                    if (data == null || StrUtil.isEmpty(deviceAddress) || StrUtil.isEmpty(deviceName)) {
                        progressDialog.dismiss();
                        message = "请尝试重新连接";
                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The intent is handled on a background thread. The outcome reaches the UI
                    // through connectHandler, which also closes the progress dialog.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // Reuses the existing printer object if there is one.
                                if (connection == null) {
                                    connection = new BluetoothPrinter(BluetoothPrintActivity.this,
                                            connectHandler);
                                }
                                connection.handleIntent(intent);
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                                // Reported as a failed connection, which closes the progress dialog.
                                if (connectHandler != null) {
                                    connectHandler.sendEmptyMessage(AppUtil.isHm300Device(BluetoothPrintActivity.this) ? -1 : 102);
                                }
                            }
                        }
                    }).start();
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    connection.start();
                } else {
                    Toast.makeText(this, "蓝牙没有启动", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Binds the views and reads the waybill ("ludan") and the optional item index from the intent.
     * It builds a non-cancelable spinner dialog and finishes at once when the device has no
     * Bluetooth adapter. Otherwise it switches Bluetooth on without asking, if needed, and
     * attempts a connection to the last device.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_print);
        titleView = (TextView) findViewById(R.id.id_actionbar_theme1_title);
        backButton = (ImageView) findViewById(R.id.id_actionbar_theme1_break);
        tipView = (TextView) findViewById(R.id.id_bluetooth_print_tip);
        printButton = (Button) findViewById(R.id.id_bluetooth_print_btn);
        restartButton = (Button) findViewById(R.id.id_bluetooth_print_restart);

        printManager = PrintDispatcher.getInstance();

        titleView.setText("打印界面");

        backButton.setOnClickListener(this);
        printButton.setOnClickListener(this);
        restartButton.setOnClickListener(this);

        try {
            // A missing or mistyped extra is only logged, and ludanInfo then stays null.
            ludanInfo = (LuDanInfo) getIntent().getSerializableExtra("ludan");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        ludanIndex = getIntent().getStringExtra("index");

        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle("蓝牙提示!");
        progressDialog.setMessage("请稍等...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter == null) {
            Toast.makeText(this, "蓝牙不可用", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
        reconnect();
    }

    /**
     * Releases the printer, nulls both handlers so that CountdownTask stops posting, cancels the
     * timer and closes the HPRT printer port.
     */
    @Override
    protected void onDestroy() {
        if (connection != null) {
            connection.release();
        }
        progressDialog = null;
        connectHandler = null;
        countdownHandler = null;
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        try {
            HPRTPrinterHelper.PortClose();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A fresh printer object is created here and starts a device search.
            case R.id.change_print:
                connection = new BluetoothPrinter(this, connectHandler);
                connection.start();
                return;
            case R.id.id_actionbar_theme1_break:
                finish();
                break;
            case R.id.id_bluetooth_print_btn:
                if (!connected) {
                    // Forgetting the address makes startPrint offer the connect dialog instead of
                    // printing.
                    deviceAddress = null;
                    deviceName = null;
                }
                // 获取回单的路由码
                if (!TextUtils.isEmpty(ludanInfo.getReceipt()) && AppUtil.isHuisenPackage()) {
                    // prepareReceipt calls startPrint itself once the lookup returns, so this path
                    // must return rather than print twice.
                    prepareReceipt(ludanInfo);
                    return;
                }
                startPrint();
                break;
            case R.id.id_bluetooth_print_restart:
                reconnect();
                break;

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the pause to the Umeng analytics SDK.
        MobclickAgent.onPause(this);
    }

}

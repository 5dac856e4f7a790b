/*
 * Connects the app to a Bluetooth label printer, tracks whether it is connected, and reports
 * outcomes to the caller's Handler. The caller first calls start(), which opens either the system
 * enable-Bluetooth request (request code 2) or the BluetoothDeviceList screen (request code 1).
 * The picked result goes to handleIntent, while attach opens a printer without the list. Results
 * reach the handler as message 101 or 102 from the PrinterDriver open, the raw HPRT PortOpen
 * return code as msg.what, and 103 on every ACL disconnect. The static connected flag and the
 * disconnectRegistered guard are shared by the open paths, the close paths and both receivers.
 */
package cn.com.elmelor.kdy.task.bluetooth;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import HPRTAndroidSDKA300.HPRTPrinterHelper;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer.PrinterDriver;
import cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer.Printer_define;
import cn.com.elmelor.kdy.ui.DdpApplication;
import cn.com.elmelor.kdy.utils.AppUtil;

import com.melnodex.lib.util.PrefsHelper;
import com.lidroid.xutils.util.LogUtils;
import com.printer.sdk.CpclPrinter;

import java.lang.reflect.InvocationTargetException;

/**
 * Handles three printer families. HPRT ports are used on HM300 devices, PrinterDriver when
 * isDisabled and isHuisenPackage both hold, and CpclPrinter otherwise. Open, close and disconnect paths
 * must test these the same way.
 */
public class BluetoothPrinter implements BluetoothConnection {
    // 判断是否注册广播接收器
    public static boolean receiverRegistered = false;
    /**
     * Tracks whether this instance's disconnectReceiver is registered. Every assignment also sets
     * the static receiverRegistered to the same value, so the static flag reflects whichever
     * instance changed it last.
     */
    private boolean disconnectRegistered = false;

    private Context context;
    /**
     * Static and written by connectDevice, connectPrinter and the background ConnectThread, and
     * cleared by release, closeConnection and closePrinter; closePort leaves it unchanged.
     */
    public static boolean connected = false;
    private Handler handler;
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Set only in connectDevice for the CPCL branch, before ConnectThread opens it;
     * closeConnection and release null it.
     */
    private CpclPrinter printerConnection;
    /**
     * Starts out built for the JLP351 model; once closePrinter or release sets it to null, it
     * stays null until connectPrinter builds a new one.
     */
    private PrinterDriver printer = new PrinterDriver(Printer_define.PRINTER_MODEL.JLP351);

    /**
     * Filled from the picked device's extras in handleIntent or from the saved preference;
     * connectDevice and ConnectThread always overwrite it with the saved preference.
     */
    private String address;

    private IntentFilter intentFilter;
    private BluetoothDevice device;

    public BluetoothPrinter(Context context, Handler handler) {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.context = context;
        this.handler = handler;

        intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so each
        // close path checks disconnectRegistered first and then clears it.
        this.context.registerReceiver(disconnectReceiver, intentFilter);
        receiverRegistered = disconnectRegistered = true;
    }

    /**
     * Called by attach and handleIntent to re-register after a close path has unregistered the
     * receiver; the flag check prevents a second registration of the same receiver.
     */
    private void registerDisconnectReceiver() {
        if (!disconnectRegistered) {
            this.context.registerReceiver(disconnectReceiver, intentFilter);
            receiverRegistered = disconnectRegistered = true;
        }
    }

    /**
     * With didPair true, asks the system to bond and leaves the connect to bondReceiver on
     * BOND_BONDED; otherwise it connects at once on a new thread. A failed reflective call is only
     * logged, so no connect follows.
     */
    private void startPairing(boolean didPair) {
        if (didPair) {
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            context.registerReceiver(bondReceiver, filter);
            try {
                // createBond is hidden on older APIs, so it is called through reflection
                java.lang.reflect.Method m = BluetoothDevice.class.getMethod("createBond");
                ((Boolean) m.invoke(device)).booleanValue();
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException
                    | NoSuchMethodException e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else {
            new ConnectThread().start();
        }

    }

    /**
     * Runs the blocking open off the caller's thread; unlike connectPrinter it sends no 101/102
     * message, only updating connected and logging exceptions.
     */
    private class ConnectThread extends Thread {

        @Override
        public void run() {
            if (AppUtil.isDisabled() && AppUtil.isHuisenPackage()) {
                if (printer == null) {
                    return;
                }
                try {
                    if (printer != null) {
                        printer.close();
                    }
                    // Re-reads the saved address, so an address taken from handleIntent's extras
                    // is not used on this path.
                    String printerAress = PrefsHelper.getString(context, BluetoothDeviceList.KEY_PRINTER_ADDRESS);
                    address = printerAress;
                    connected = printer.open(address);

                    if (connected) {
                        DdpApplication.getInstance();
                        DdpApplication.printerDriver = printer;
                    }
                } catch (Exception e) {
                    LogUtils.e(e.getMessage());
                }

            } else {
                // connectDevice assigns printerConnection before starting this thread, so it is
                // null here only if closeConnection or release ran in between.
                if (printerConnection == null) {
                    return;
                }

                try {
                    connected = printerConnection.openConnection();
                } catch (Exception e) {
                    LogUtils.e(e.getMessage());
                }

            }
        }
    }


    /**
     * Handles every ACL disconnect. The HM300 and PrinterDriver branches close no matter which
     * device dropped, while the CPCL branch closes only when the dropped device is the one in use
     * and connected is true. Each close path unregisters this receiver, so later disconnects are
     * missed until registerDisconnectReceiver runs again.
     */
    public BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                if (AppUtil.isHm300Device(BluetoothPrinter.this.context)) {
                    closePort();
                } else if (AppUtil.isDisabled() && AppUtil.isHuisenPackage()) {
                    closePrinter();
                } else {
                    if (device != null && null != printerConnection && connected && device.equals(BluetoothPrinter.this.device)) {
                        closeConnection();
                    }
                }
                // Sent for every ACL disconnect, even when nothing was closed.
                handler.obtainMessage(103).sendToTarget();
            }
        }
    };

    /**
     * Follows bonding started by startPairing. On BOND_BONDED it unregisters itself and connects;
     * on BOND_NONE (pairing refused or failed) it only unregisters, with no connect and no handler
     * message.
     */
    private BroadcastReceiver bondReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Relies on the device field that connectDevice set before registering this
                // receiver; bond changes of other devices are ignored.
                if (!BluetoothPrinter.this.device.equals(device)) {
                    return;
                }
                switch (device.getBondState()) {
                    case BluetoothDevice.BOND_BONDED:
                        BluetoothPrinter.this.context.unregisterReceiver(bondReceiver);
                        new ConnectThread().start();
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        // Pairing...
                        break;
                    case BluetoothDevice.BOND_NONE:
                        BluetoothPrinter.this.context.unregisterReceiver(bondReceiver);
                        break;
                }
            }
        }
    };

    /**
     * Builds device from the saved address. The PrinterDriver branch opens synchronously here and
     * reports 101 or 102, and then startPairing's ConnectThread closes and reopens it. The CPCL
     * branch only obtains the instance here and leaves opening to ConnectThread.
     */
    private void connectDevice() {
        String preferredPrinter = PrefsHelper.getString(context,
                BluetoothDeviceList.KEY_PRINTER_ADDRESS);
        address = preferredPrinter;
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        // getRemoteDevice throws IllegalArgumentException when the address is missing or not a
        // valid Bluetooth address, and nothing in this method catches it.
        device = bt.getRemoteDevice(address);

        boolean pair = false;

        if (AppUtil.isDisabled() && AppUtil.isHuisenPackage()) {
            if (printer != null) {
                try {
                    if (printer != null) {
                        printer.close();
                    }
                    connected = printer.open(address);
                    if (connected) {
                        DdpApplication.getInstance();
                        DdpApplication.printerDriver = printer;
                        handler.sendEmptyMessage(101);
                    } else {
                        handler.sendEmptyMessage(102);
                    }
                } catch (Exception e) {
                    LogUtils.e(e.getMessage());
                }
            }
        } else {
            printerConnection = CpclPrinter.getInstance(device, handler);
        }

        // Only an unpaired device (BOND_NONE) takes the pairing path; BOND_BONDING or BOND_BONDED
        // go straight to ConnectThread.
        if (device.getBondState() == BluetoothDevice.BOND_NONE) {
            pair = true;
            // Register for broadcasts on BluetoothDevice.ACTION_BOND_STATE_CHANGED
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            context.registerReceiver(bondReceiver, filter);
        }
        startPairing(pair);


    }

    /**
     * Closes every family that holds state, not only the active one; the HPRT port is closed only
     * on HM300 devices. It always ends with the disconnect receiver unregistered and its flags
     * false.
     */
    @Override
    public void release() {
        //汇生打印
        if (AppUtil.isHm300Device(DdpApplication.getInstance())) {
            try {
                HPRTPrinterHelper.PortClose();
                connected = false;
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        //精臣打印
        if (printer != null) {
            if (printer.opened) {
                printer.close();
            }
            // printer is assigned again only in connectPrinter. After this, ConnectThread returns
            // early for the PrinterDriver branch.
            printer = null;
            connected = false;
        }
        // Close the socket
        if (null != printerConnection) {
            printerConnection.closeConnection();
            printerConnection = null;
            connected = false;
        }
        if (disconnectRegistered) {
            context.unregisterReceiver(disconnectReceiver);
            receiverRegistered = disconnectRegistered = false;
        }
    }

    /**
     * The parameters are ignored; the context and handler given to the constructor are used.
     */
    @Override
    public void attach(Context context,Handler handler) {
        registerDisconnectReceiver();
        if (AppUtil.isHm300Device(this.context)) {
            openPort();
        } else {
            connectDevice();
        }
    }

    /**
     * Expects the device list's result with non-null extras. The extras address is used by
     * openPort and connectPrinter, but the CPCL path re-reads the saved address in connectDevice.
     */
    @Override
    public void handleIntent(Intent data) {
        address = data.getExtras().getString(
                BluetoothDeviceList.EXTRA_DEVICE_ADDRESS);
        registerDisconnectReceiver();

        //汇生打印
        if (AppUtil.isHm300Device(this.context)) {
            openPort();
        } else {
            if (AppUtil.isDisabled() && AppUtil.isHuisenPackage()) {//精臣打印
                connectPrinter();
            } else {//思普瑞特
                startConnect();
                LogUtils.i("SPRT " + " 思普瑞特");
            }
        }
    }

    //思普瑞特
    public void closeConnection() {
        // Close the socket
        if (null != printerConnection) {
            printerConnection.closeConnection();
            printerConnection = null;
            connected = false;
        }
        if (disconnectRegistered) {
            context.unregisterReceiver(disconnectReceiver);
            receiverRegistered = disconnectRegistered = false;
        }
    }

    //汇生
    public void closePort() {
        try {
            HPRTPrinterHelper.PortClose();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        if (disconnectRegistered) {
            context.unregisterReceiver(disconnectReceiver);
            receiverRegistered = disconnectRegistered = false;
        }

    }

    //精臣
    public void closePrinter() {
        if (printer != null) {
            if (printer.opened) {
                printer.close();
            }
            printer = null;
            connected = false;
        }
        if (disconnectRegistered) {
            context.unregisterReceiver(disconnectReceiver);
            receiverRegistered = disconnectRegistered = false;
        }

    }


    @Override
    public void start() {
        Activity activity = (Activity) context;
        Intent intent;
        int requestCode;
        if (!bluetoothAdapter.isEnabled()) {
            intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            requestCode = 2;
        } else {
            intent = new Intent(context, BluetoothDeviceList.class);
            requestCode = 1;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public void startConnect() {
        // 所有初始化都在里面
        connectDevice();

    }


    /**
     * A non-null address from an earlier call or from handleIntent is reused; the preference is
     * read only when it is null. The PortOpen code is sent unchanged as msg.what, so the handler
     * sees it in the same what space as 101–103.
     */
    public void openPort() {
        try {

            if (address == null) {
                String preferredPrinter = PrefsHelper.getString(context,
                        BluetoothDeviceList.KEY_PRINTER_ADDRESS);
                address = preferredPrinter;
            }

            HPRTPrinterHelper helper = new HPRTPrinterHelper(context.getApplicationContext(), HPRTPrinterHelper.PRINT_NAME_A300);

            int ret = HPRTPrinterHelper.PortOpen("Bluetooth," + address);
            Message msg = new Message();
            msg.what = ret;
            handler.sendMessage(msg);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Runs on the caller's thread and reports 101 when the open succeeds or 102 when it fails; an
     * exception is only logged, with no message.
     */
    public void connectPrinter() {
        try {

            if (address == null) {
                String preferredPrinter = PrefsHelper.getString(context,
                        BluetoothDeviceList.KEY_PRINTER_ADDRESS);
                address = preferredPrinter;
            }
            // Closes and reuses an existing driver; a new JLP351 driver is built only after
            // closePrinter or release left it null.
            if (printer != null) {
                printer.close();
            } else {
                printer = new PrinterDriver(Printer_define.PRINTER_MODEL.JLP351);
            }
            connected = printer.open(address);
            if (connected) {
                DdpApplication.getInstance();
                DdpApplication.printerDriver = printer;
                handler.sendEmptyMessage(101);
            } else {
                handler.sendEmptyMessage(102);
            }
        } catch (java.lang.Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}

package cn.com.elmelor.kdy.task.bluetooth.JiQiang.port;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

/**
 * Bluetooth serial (SPP) link to the printer: an RFCOMM socket on the device address, shared by
 * the command sets through the one instance the driver owns.
 */
public class PrinterPort {
    private static final String TAG = "PrinterPort";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private BluetoothSocket socket;

    /**
     * Connects on a worker thread and waits at most timeout ms for it. A socket that is still not
     * connected then is closed, which also ends the pending connect. An invalid address throws
     * IllegalArgumentException from getRemoteDevice.
     */
    public boolean open(String address, int timeout) {
        close();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.cancelDiscovery();
        try {
            final BluetoothSocket candidate = adapter.getRemoteDevice(address)
                    .createRfcommSocketToServiceRecord(SPP_UUID);
            Thread connector = new Thread() {
                @Override
                public void run() {
                    try {
                        candidate.connect();
                    } catch (IOException e) {
                        Log.e(TAG, "connect failed: " + e.getMessage());
                    }
                }
            };
            connector.start();
            try {
                connector.join(timeout);
            } catch (InterruptedException e) {
                candidate.close();
                Thread.currentThread().interrupt();
                Log.e(TAG, "open interrupted: " + e.getMessage());
                return false;
            }
            if (!candidate.isConnected()) {
                candidate.close();
                return false;
            }
            this.socket = candidate;
            return true;
        } catch (IOException e) {
            Log.e(TAG, "open failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Returns false when nothing was open or closing failed. The port counts as closed either way.
     */
    public boolean close() {
        if (this.socket == null) {
            return false;
        }
        BluetoothSocket closing = this.socket;
        this.socket = null;
        try {
            closing.close();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "close failed: " + e.getMessage());
            return false;
        }
    }
}

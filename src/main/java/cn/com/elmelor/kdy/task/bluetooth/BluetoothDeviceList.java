/*
 * Lets the user pick a Bluetooth device for printing. onCreate lists the bonded devices at once
 * and registers a receiver that adds devices a scan finds and resets the scan button when
 * discovery ends. devices and listAdapter grow together, so a tapped row's position selects the
 * matching device. Choosing a device stops discovery, stores it under three preference keys and
 * finishes with it as the result. onDestroy stops discovery and unregisters the receiver.
 */
package cn.com.elmelor.kdy.task.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import cn.com.elmelor.kdy.huisen.R;

import com.melnodex.lib.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Device picker. It lists the bonded devices and adds the ones a discovery finds. The chosen
 * device is saved in preferences and returned with RESULT_OK: the address under
 * EXTRA_DEVICE_ADDRESS, the name under KEY_DEVICE_NAME.
 */
public class BluetoothDeviceList extends Activity {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
    public static final String KEY_DEVICE_NAME = "bluetooth_device_name";
    public static final String KEY_DEVICE_ADDRESS = "bluetooth_device_address";
    // Read by BluetoothPrinter when it connects, so it is saved with the same address.
    public static final String KEY_PRINTER_ADDRESS = "bluetooth_printer_address";

    private BluetoothAdapter bluetoothAdapter;
    private Button scanButton;
    private ArrayAdapter<String> listAdapter;
    // Same order as the rows of listAdapter.
    private List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_device_list);
        // This is set first so that leaving with Back, or any other way that never reaches
        // chooseDevice, reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        scanButton = (Button) findViewById(R.id.bluetooth_device_scan);
        ListView listView = (ListView) findViewById(R.id.bluetooth_device_list);

        listAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chooseDevice(devices.get(position));
            }
        });
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDiscovery();
            }
        });

        // Found devices go through the same addDevice call as bonded ones, so a bonded device that
        // a scan sees again keeps its first row.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(discoveryReceiver, filter);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
            addDevice(device);
        }
    }

    private void startDiscovery() {
        // A running discovery is cancelled and restarted so the scan begins fresh. The button
        // stays disabled until the receiver sees ACTION_DISCOVERY_FINISHED.
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        scanButton.setText("正在搜索...");
        scanButton.setEnabled(false);
        bluetoothAdapter.startDiscovery();
    }

    /**
     * A device already listed, by address, is not added again.
     */
    private void addDevice(BluetoothDevice device) {
        // Duplicates are found by a linear scan on the address. A new row shows the address alone
        // when the name is unknown, or otherwise the name and the address on two lines.
        for (BluetoothDevice listed : devices) {
            if (listed.getAddress().equals(device.getAddress())) {
                return;
            }
        }
        devices.add(device);
        String name = device.getName();
        listAdapter.add(name == null ? device.getAddress() : name + "\n" + device.getAddress());
    }

    private void chooseDevice(BluetoothDevice device) {
        // A running discovery is stopped before returning, since an active scan slows a following
        // Bluetooth connection.
        bluetoothAdapter.cancelDiscovery();
        String address = device.getAddress();
        // A device that has not told its name is saved with "", so the previous name goes.
        String name = device.getName() == null ? "" : device.getName();
        // Preferences are written before finish, so the choice is kept even if the caller ignores
        // the result.
        PrefsHelper.put(this, KEY_DEVICE_ADDRESS, address);
        PrefsHelper.put(this, KEY_PRINTER_ADDRESS, address);
        PrefsHelper.put(this, KEY_DEVICE_NAME, name);

        Intent intent = new Intent();
        intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
        intent.putExtra(KEY_DEVICE_NAME, name);
        setResult(RESULT_OK, intent);
        finish();
    }

    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Repeated broadcasts for the same device are dropped by addDevice's address
                // check.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                addDevice(device);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                scanButton.setText("搜索设备");
                scanButton.setEnabled(true);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Stops any scan still running and unregisters the receiver registered in onCreate.
        // Without this the receiver would leak and could touch the button after the screen is
        // gone.
        bluetoothAdapter.cancelDiscovery();
        unregisterReceiver(discoveryReceiver);
        super.onDestroy();
    }
}

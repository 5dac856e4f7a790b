package cn.com.elmelor.kdy.task.bluetooth;

/**
 * A printer connection as BluetoothPrintActivity drives it: attach, handleIntent with the device
 * list's result, release to shut down, start to pick a device. The calls are PrintCallback's.
 */
public interface BluetoothConnection extends PrintCallback {
}

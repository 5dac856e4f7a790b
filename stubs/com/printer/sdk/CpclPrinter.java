// Stand-in for the label printers' SDK (com.printer.sdk, a vendor jar that no registry serves):
// the printer object. It opens an RFCOMM (SPP) socket on the device and writes the CPCL label
// commands the app draws with, GBK-encoded, straight to it.
package com.printer.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

public class CpclPrinter {
    private static final String TAG = "CpclPrinter";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final Charset GBK = Charset.forName("GBK");
    // What openConnection reports to the handler.
    private static final int CONNECT_SUCCESS = 101;
    private static final int CONNECT_FAILED = 102;

    /**
     * The printer made by the last getInstance call.
     */
    public static CpclPrinter instance;

    private final BluetoothDevice device;
    private final Handler handler;
    private BluetoothSocket socket;
    private OutputStream output;

    private CpclPrinter(BluetoothDevice device, Handler handler) {
        this.device = device;
        this.handler = handler;
    }

    /**
     * Makes a new, unconnected printer for the device and keeps it in instance.
     */
    public static CpclPrinter getInstance(BluetoothDevice device, Handler handler) {
        instance = new CpclPrinter(device, handler);
        return instance;
    }

    /**
     * Blocks until the socket connects or fails, then sends CONNECT_SUCCESS or CONNECT_FAILED.
     */
    public boolean openConnection() {
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        try {
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            output = socket.getOutputStream();
        } catch (IOException e) {
            Log.e(TAG, "connect failed: " + e.getMessage());
            closeConnection();
            handler.obtainMessage(CONNECT_FAILED).sendToTarget();
            return false;
        }
        handler.obtainMessage(CONNECT_SUCCESS).sendToTarget();
        return true;
    }

    public void closeConnection() {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException e) {
            Log.e(TAG, "close failed: " + e.getMessage());
        }
        socket = null;
        output = null;
    }

    /**
     * Writes the command as is. Nothing is sent, and the failure is logged, when not connected.
     */
    public void sendStrToPrinter(String command) {
        if (output == null) {
            Log.e(TAG, "not connected, dropped: " + command);
            return;
        }
        try {
            output.write(command.getBytes(GBK));
            output.flush();
        } catch (IOException e) {
            Log.e(TAG, "write failed: " + e.getMessage());
        }
    }

    /**
     * Starts a page: 200 dpi, height in dots, one copy, no wider than the paper.
     */
    public void pageSetup(PrinterConstants.LablePaperType paper, int width, int height) {
        sendStrToPrinter("! 0 200 200 " + height + " 1\r\n"
                + "PAGE-WIDTH " + Math.min(width, paper.dots) + "\r\n");
    }

    /**
     * A black line, or with black false an inverse line that flips what it covers.
     */
    public void drawLine(int lineWidth, int startX, int startY, int endX, int endY, boolean black) {
        sendStrToPrinter((black ? "LINE " : "INVERSE-LINE ") + startX + " " + startY + " "
                + endX + " " + endY + " " + lineWidth + "\r\n");
    }

    public void drawBox(int lineWidth, int left, int top, int right, int bottom) {
        sendStrToPrinter("BOX " + left + " " + top + " " + right + " " + bottom + " " + lineWidth + "\r\n");
    }

    /**
     * Sizes above the font's own are reached with SETMAG, which is reset after the text.
     */
    public void drawText(int x, int y, String text, PrinterConstants.LableFontSize size,
            PrinterConstants.PRotate rotate, int bold, int underline, int spacing) {
        String command = CpclTextCommand.build(x, y, text, size.font, 0, rotate, bold, underline, spacing);
        if (size.magnification > 1) {
            command = "SETMAG " + size.magnification + " " + size.magnification + "\r\n"
                    + command + "SETMAG 0 0\r\n";
        }
        sendStrToPrinter(command);
    }

    /**
     * Barcode with narrow bar lineWidth dots, ratio 1, height dots tall.
     */
    public void drawBarCode(int x, int y, String data, PrinterConstants.PBarcodeType type,
            int lineWidth, int height, PrinterConstants.PRotate rotate) {
        sendStrToPrinter(rotate.barcodeCommand + " " + type.code + " " + lineWidth + " 1 " + height
                + " " + x + " " + y + " " + data + "\r\n");
    }

    /**
     * Prints a raster from BitmapRaster.pack as an EXPANDED-GRAPHICS (EG) command in hex.
     */
    public void drawGraphic(int x, int y, int width, int height, byte[] raster) {
        StringBuilder hex = new StringBuilder();
        for (byte b : raster) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        sendStrToPrinter("EG " + (width + 7) / 8 + " " + height + " " + x + " " + y + " " + hex + "\r\n");
    }

    /**
     * Ends the page. A non-zero feed sends FORM first, moving to the next label's top. The page is
     * printed as drawn: Rotate_0 needs no command.
     */
    public void print(PrinterConstants.PRotate rotate, int feed) {
        sendStrToPrinter((feed != 0 ? "FORM\r\n" : "") + "PRINT\r\n");
    }
}

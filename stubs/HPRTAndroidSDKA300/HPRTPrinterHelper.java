// Stand-in for the HPRT HM-A300 printer SDK (HPRTAndroidSDKA300, a vendor jar that no registry
// serves): opens an RFCOMM (SPP) socket on "Bluetooth,<address>" and writes the CPCL commands the
// app asks for, GBK-encoded, straight to it.
package HPRTAndroidSDKA300;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

public class HPRTPrinterHelper {
    public static final String PRINT_NAME_A300 = "HM-A300";
    public static final String TEXT = "TEXT";
    public static final String BARCODE = "BARCODE";
    public static final String code128 = "128";

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final Charset GBK = Charset.forName("GBK");
    private static final String BLUETOOTH_PREFIX = "Bluetooth,";

    private static BluetoothSocket socket;
    private static OutputStream output;

    /**
     * Every model takes the same CPCL here, so the printer name selects nothing.
     */
    public HPRTPrinterHelper(Context context, String printerName) {
    }

    /**
     * Returns 0 when connected, -1 when the connection failed and -2 when the setting is not
     * "Bluetooth," followed by a valid address. An open port is closed first.
     */
    public static int PortOpen(String portSetting) {
        if (!portSetting.startsWith(BLUETOOTH_PREFIX)) {
            return -2;
        }
        String address = portSetting.substring(BLUETOOTH_PREFIX.length());
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            return -2;
        }
        PortClose();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.cancelDiscovery();
        try {
            socket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            output = socket.getOutputStream();
            return 0;
        } catch (IOException e) {
            PortClose();
            return -1;
        }
    }

    /**
     * Returns false when no port was open or closing failed; the port counts as closed either way.
     */
    public static boolean PortClose() {
        if (socket == null) {
            return false;
        }
        BluetoothSocket closing = socket;
        socket = null;
        output = null;
        try {
            closing.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void send(String command) throws IOException {
        if (output == null) {
            throw new IOException("port not open");
        }
        output.write(command.getBytes(GBK));
        output.flush();
    }

    /**
     * Starts a label: offset, horizontal and vertical dpi, height in dots, copies.
     */
    public static void printAreaSize(String offset, String horizontal, String vertical,
            String height, String quantity) throws IOException {
        send("! " + offset + " " + horizontal + " " + vertical + " " + height + " " + quantity + "\r\n");
    }

    public static void Box(String left, String top, String right, String bottom, String width)
            throws IOException {
        send("BOX " + left + " " + top + " " + right + " " + bottom + " " + width + "\r\n");
    }

    public static void Line(String startX, String startY, String endX, String endY, String width)
            throws IOException {
        send("LINE " + startX + " " + startY + " " + endX + " " + endY + " " + width + "\r\n");
    }

    public static void Text(String command, String font, String size, String x, String y, String data)
            throws IOException {
        send(command + " " + font + " " + size + " " + x + " " + y + " " + data + "\r\n");
    }

    /**
     * Text in font size 0, scaled by magnification: its tens digit is the width factor and its
     * units digit the height factor (12 is SETMAG 1 2). Bold and underline are switched off again
     * after the text.
     */
    public static void PrintTextCPCL(String command, int font, String x, String y, String data,
            int magnification, boolean bold, int underline) throws IOException {
        StringBuilder cmd = new StringBuilder();
        cmd.append("SETMAG ").append(magnification / 10).append(' ').append(magnification % 10).append("\r\n");
        if (bold) {
            cmd.append("SETBOLD 1\r\n");
        }
        if (underline != 0) {
            cmd.append("UNDERLINE ON\r\n");
        }
        cmd.append(command).append(' ').append(font).append(" 0 ").append(x).append(' ').append(y)
                .append(' ').append(data).append("\r\n");
        if (underline != 0) {
            cmd.append("UNDERLINE OFF\r\n");
        }
        if (bold) {
            cmd.append("SETBOLD 0\r\n");
        }
        cmd.append("SETMAG 0 0\r\n");
        send(cmd.toString());
    }

    /**
     * With showText, the human-readable line is printed under the bars in textFont/textSize,
     * textOffset dots below them.
     */
    public static void Barcode(String command, String type, String width, String ratio, String height,
            String x, String y, boolean showText, String textFont, String textSize, String textOffset,
            String data) throws IOException {
        String bars = command + " " + type + " " + width + " " + ratio + " " + height + " " + x + " "
                + y + " " + data + "\r\n";
        if (showText) {
            bars = "BARCODE-TEXT " + textFont + " " + textSize + " " + textOffset + "\r\n" + bars
                    + "BARCODE-TEXT OFF\r\n";
        }
        send(bars);
    }

    public static void Form() throws IOException {
        send("FORM\r\n");
    }

    public static void Print() throws IOException {
        send("PRINT\r\n");
    }
}

/*
 * Groups the CPCL builders, creating line, text, barcode, graphic and QR code objects that all
 * receive the same PrinterConfig and share its port. Each builder copies config values when
 * constructed.
 */
package cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer.cpcl;

import cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer.PrinterConfig;

public class CpclCommands {
    private PrinterConfig config;
    public Text text;
    public CpclLine line;
    private byte[] scratch = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0};
    public CpclBarcode barcode;
    public CpclGraphic graphic;
    public CpclQrcode qrcode;

    public CpclCommands(PrinterConfig config) {
        this.config = config;
        this.line = new CpclLine(this.config);
        this.text = new Text(this.config);
        this.barcode = new CpclBarcode(this.config);
        this.graphic = new CpclGraphic(this.config);
        this.qrcode = new CpclQrcode(this.config);
    }
}

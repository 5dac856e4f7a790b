package cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer.esc;

import cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer.PrinterConfig;

public class ESC {
    private PrinterConfig config;
    public EscBasic basic;
    public EscExtended extended;
    public Barcode barcode;
    public Image image;

    /**
     * Every ESC command group is built on the same config, so all of them write through one
     * shared port.
     */
    public ESC(PrinterConfig config) {
        this.config = config;
        this.basic = new EscBasic(this.config);
        this.extended = new EscExtended(this.config);
        this.barcode = new Barcode(this.config);
        this.image = new Image(this.config);
    }
}

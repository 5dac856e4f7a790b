package cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer.jpl;

import cn.com.elmelor.kdy.task.bluetooth.JiQiang.port.PrinterPort;
import cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer.Printer_define;
import cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer.PrinterConfig;

/**
 * JPL (the JLP series' page language) command set. Like CpclBase, it copies the model and port
 * from the config once.
 */
public class JPL {
    protected PrinterPort port;
    protected Printer_define.PRINTER_MODEL model;
    protected PrinterConfig config;

    public JPL(PrinterConfig config) {
        this.config = config;
        this.model = this.config.model;
        this.port = this.config.printBuffer;
    }
}

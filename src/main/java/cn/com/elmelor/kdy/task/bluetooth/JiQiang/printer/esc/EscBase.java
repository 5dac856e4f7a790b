/*
 * Base for the ESC builders: keeps the shared PrinterConfig and copies its model and port when
 * built, so a later setModel on the config does not change this model field.
 */
package cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer.esc;

import cn.com.elmelor.kdy.task.bluetooth.JiQiang.port.PrinterPort;
import cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer.Printer_define;
import cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer.PrinterConfig;

public class EscBase {
    protected PrinterPort port;
    protected Printer_define.PRINTER_MODEL model;
    protected byte[] scratch = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0};
    protected PrinterConfig config;

    public EscBase(PrinterConfig config) {
        this.config = config;
        this.model = this.config.model;
        this.port = this.config.printBuffer;
    }
}

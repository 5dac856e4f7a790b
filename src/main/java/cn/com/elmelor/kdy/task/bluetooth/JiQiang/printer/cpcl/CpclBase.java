/*
 * Base for the CPCL builders: keeps the shared config and copies its model, port and EXP flag at
 * construction. Those copies are not refreshed, so a later setModel changes config.model but not
 * model or expSeries here.
 */
package cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer.cpcl;

import cn.com.elmelor.kdy.task.bluetooth.JiQiang.port.PrinterPort;
import cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer.Printer_define;
import cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer.PrinterConfig;

public class CpclBase {
    protected PrinterPort port;
    protected Printer_define.PRINTER_MODEL model;
    protected boolean expSeries;
    protected byte[] scratch = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0};
    protected PrinterConfig config;

    public CpclBase(PrinterConfig config) {
        this.config = config;
        this.model = this.config.model;
        this.port = this.config.printBuffer;
        this.expSeries = this.config.expSeries;
    }
}

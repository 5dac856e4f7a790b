/*
 * Adds nothing beyond CpclBase and forwards the shared config to it.
 */
package cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer.cpcl;

import cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer.PrinterConfig;

public class CpclLine extends CpclBase {
    public CpclLine(PrinterConfig config) {
        super(config);
    }
}

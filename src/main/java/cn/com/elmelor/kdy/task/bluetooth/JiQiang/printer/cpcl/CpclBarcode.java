/*
 * Adds nothing to CpclBase; it only forwards the shared printer config to it.
 */
package cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer.cpcl;

import cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer.PrinterConfig;

public class CpclBarcode extends CpclBase {
    public CpclBarcode(PrinterConfig config) {
        super(config);
    }
}

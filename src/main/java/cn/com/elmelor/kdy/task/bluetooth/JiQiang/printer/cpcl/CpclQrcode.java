/*
 * Forwards the shared printer config to CpclBase and defines no members.
 */
package cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer.cpcl;

import cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer.PrinterConfig;

public class CpclQrcode extends CpclBase {
    public CpclQrcode(PrinterConfig config) {
        super(config);
    }
}

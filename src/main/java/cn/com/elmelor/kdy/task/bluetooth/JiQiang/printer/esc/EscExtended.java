/*
 * Only passes the shared printer config up to EscBase, defining nothing else.
 */
package cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer.esc;

import cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer.PrinterConfig;

public class EscExtended extends EscBase {
    public EscExtended(PrinterConfig config) {
        super(config);
    }
}

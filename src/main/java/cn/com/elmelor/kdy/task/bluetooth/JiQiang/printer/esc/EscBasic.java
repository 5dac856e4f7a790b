/*
 * Forwards the shared printer config to EscBase and adds no behaviour.
 */
package cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer.esc;

import cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer.PrinterConfig;

public class EscBasic extends EscBase {
    public EscBasic(PrinterConfig config) {
        super(config);
    }
}

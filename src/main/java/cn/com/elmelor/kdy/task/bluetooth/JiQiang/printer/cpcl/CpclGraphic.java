/*
 * Only passes the shared printer config up to CpclBase, adding no behaviour.
 */
package cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer.cpcl;

import cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer.PrinterConfig;

public class CpclGraphic extends CpclBase {
    public CpclGraphic(PrinterConfig config) {
        super(config);
    }
}

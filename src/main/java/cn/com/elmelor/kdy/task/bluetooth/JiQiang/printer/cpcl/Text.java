package cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer.cpcl;

import cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer.PrinterConfig;

/**
 * CPCL text command group. It holds only the state inherited from CpclBase.
 */
public class Text extends CpclBase {
    public Text(PrinterConfig config) {
        super(config);
    }
}

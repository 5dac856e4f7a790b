package cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer.esc;

import cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer.PrinterConfig;

/**
 * ESC command set of a PrinterDriver. The app sends no ESC commands, so it holds nothing.
 */
public class ESC {
    public ESC(PrinterConfig config) {
    }
}

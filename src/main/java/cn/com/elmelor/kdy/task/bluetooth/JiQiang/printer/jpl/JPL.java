package cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer.jpl;

import cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer.PrinterConfig;

/**
 * JPL (the JLP series' page language) command set of a PrinterDriver. The app sends no JPL
 * commands, so it holds nothing.
 */
public class JPL {
    public JPL(PrinterConfig config) {
    }
}

package cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer;

/**
 * Printer models the driver knows. PrinterConfig.setModel switches on them.
 */
public class Printer_define {
    public enum PRINTER_MODEL {
        VMP02,
        VMP02_P,
        ULT113x,
        JLP351,
        JLP351_IC,
        EXP341
    }
}

/*
 * Holds per-model printer settings that every command builder shares. The constructor stores the
 * port, marks the config ready, and fills in line width, speed, buffer size and series flags from
 * the model through setModel. The ESC, JPL and CPCL builders all receive this one instance, so
 * they all see this port and these values.
 */
package cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer;

import cn.com.elmelor.kdy.task.bluetooth.JiQiang.port.PrinterPort;

public class PrinterConfig {
    public int bufferSize;
    public boolean expSeries;
    public boolean jlpSeries;
    public PrinterPort printBuffer;
    public boolean ready;
    public Printer_define.PRINTER_MODEL model;
    public int dotsPerLine;
    public int speed;

    public PrinterConfig(Printer_define.PRINTER_MODEL model, PrinterPort port) {
        this.printBuffer = port;
        this.ready = true;
        setModel(model);
    }

    /**
     * Each recognised model sets all three numbers and returns. JLP351 and JLP351_IC share one
     * branch, and only the JLP and EXP branches set a series flag.
     */
    public void setModel(Printer_define.PRINTER_MODEL model) {
        this.model = model;
        switch (model) {
            case VMP02:
                this.dotsPerLine = 384;
                this.speed = 100;
                this.bufferSize = 1144;
                return;
            case VMP02_P:
                this.dotsPerLine = 384;
                this.speed = 200;
                this.bufferSize = 4096;
                return;
            case ULT113x:
                this.dotsPerLine = 576;
                this.speed = 120;
                this.bufferSize = 1016;
                return;
            case JLP351:
            case JLP351_IC:
                this.dotsPerLine = 576;
                this.speed = 250;
                this.bufferSize = 4096;
                this.jlpSeries = true;
                return;
            case EXP341:
                this.dotsPerLine = 576;
                this.speed = 250;
                this.bufferSize = 4096;
                this.expSeries = true;
                return;
            default:
                return;
        }
    }
}

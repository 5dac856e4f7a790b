/*
 * Owns one PrinterPort and one PrinterConfig, and builds the ESC, JPL and CPCL command sets over
 * that shared config, so all of them use the same port. open and close wrap connect and disconnect
 * and copy their outcome into the opened flag.
 */
package cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer;

import cn.com.elmelor.kdy.task.bluetooth.JiQiang.port.PrinterPort;
import cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer.cpcl.CpclCommands;
import cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer.esc.ESC;
import cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer.jpl.JPL;

public class PrinterDriver {
    private byte[] statusBytes = new byte[]{(byte) 0, (byte) 0};
    private PrinterConfig config;
    public boolean connected = false;
    public boolean opened = false;
    public ESC escCommands;
    public JPL jplCommands;
    public CpclCommands cpclCommands;
    private byte[] responseBytes = new byte[]{(byte) 0, (byte) 0};
    private PrinterPort transport;

    public PrinterDriver(Printer_define.PRINTER_MODEL model) {
        this.transport = new PrinterPort();
        this.config = new PrinterConfig(model, this.transport);
        this.escCommands = new ESC(this.config);
        this.jplCommands = new JPL(this.config);
        this.cpclCommands = new CpclCommands(this.config);
    }

    /**
     * Returns true at once when already connected, without opening the given port; otherwise
     * passes the name and 3000 to the port's open.
     */
    public boolean connect(String comPort) {
        if (this.connected) {
            return true;
        }
        if (comPort == null) {
            return false;
        }
        if (!this.transport.open(comPort, 3000)) {
            return false;
        }
        this.connected = true;
        return true;
    }

    /**
     * The flag is cleared before the port is closed, so connected is false even when close fails.
     */
    public boolean disconnect() {
        if (!this.connected) {
            return false;
        }
        this.connected = false;
        return this.transport.close();
    }

    public boolean open(String address) {
        return this.opened = connect(address);
    }

    public void close() {
        this.opened = false;
        disconnect();
    }
}

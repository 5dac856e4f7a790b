/*
 * Extends EscBase with an enum of 2D symbol types, each tied to an int code.
 */
package cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer.esc;

import cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer.PrinterConfig;

public class Barcode extends EscBase {
    /**
     * Codes are not consecutive: GRIDMATIX has ordinal 3 but value() 10, so use value(), not
     * ordinal().
     */
    public enum ESC_BAR_2D {
        PDF417(0),
        DATAMATIX(1),
        QRCODE(2),
        GRIDMATIX(10);
        
        private int _value;

        private ESC_BAR_2D(int value) {
            this._value = value;
        }

        public int value() {
            return this._value;
        }
    }

    public Barcode(PrinterConfig config) {
        super(config);
    }
}

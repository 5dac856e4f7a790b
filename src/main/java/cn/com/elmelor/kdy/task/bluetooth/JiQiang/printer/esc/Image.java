/*
 * Extends EscBase with an enum of image modes, each carrying an int code.
 */
package cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer.esc;

import cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer.PrinterConfig;

public class Image extends EscBase {

    /**
     * Declaration order differs from code order: SINGLE_WIDTH_8_HEIGHT is ordinal 0 but value() 1,
     * so send value(), not ordinal().
     */
    public enum IMAGE_MODE {
        SINGLE_WIDTH_8_HEIGHT(1),
        DOUBLE_WIDTH_8_HEIGHT(0),
        SINGLE_WIDTH_24_HEIGHT(33),
        DOUBLE_WIDTH_24_HEIGHT(32);

        private int _value;

        private IMAGE_MODE(int value) {
            this._value = value;
        }

        public int value() {
            return this._value;
        }
    }

    public Image(PrinterConfig config) {
        super(config);
    }
}

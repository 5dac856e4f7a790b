// Stand-in for the label printers' SDK (com.printer.sdk, a vendor jar that no registry serves):
// the constants the app passes to CpclPrinter and CpclTextCommand.
package com.printer.sdk;

public class PrinterConstants {

    /**
     * Text height in dots, printed as a CPCL font scaled by SETMAG.
     */
    public enum LableFontSize {
        Size_16(55, 1),
        Size_24(24, 1),
        Size_32(55, 2),
        Size_48(24, 2),
        Size_72(24, 3),
        Size_96(24, 4);

        public final int font;
        public final int magnification;

        LableFontSize(int font, int magnification) {
            this.font = font;
            this.magnification = magnification;
        }
    }

    public enum PRotate {
        Rotate_0("TEXT", "BARCODE");

        public final String textCommand;
        public final String barcodeCommand;

        PRotate(String textCommand, String barcodeCommand) {
            this.textCommand = textCommand;
            this.barcodeCommand = barcodeCommand;
        }
    }

    public enum PBarcodeType {
        CODE128("128");

        public final String code;

        PBarcodeType(String code) {
            this.code = code;
        }
    }

    /**
     * Paper width in dots at 200 dpi; a page is never set wider.
     */
    public enum LablePaperType {
        Size_80mm(576);

        public final int dots;

        LablePaperType(int dots) {
            this.dots = dots;
        }
    }
}

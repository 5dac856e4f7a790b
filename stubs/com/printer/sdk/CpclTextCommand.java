// Stand-in for the label printers' SDK (com.printer.sdk, a vendor jar that no registry serves):
// builds the CPCL text command string that the app sends with CpclPrinter.sendStrToPrinter.
package com.printer.sdk;

public class CpclTextCommand {

    /**
     * One CPCL TEXT line, wrapped in SETBOLD, UNDERLINE and SETSP when bold, underline or spacing
     * is not 0, each switched back off after the text.
     */
    public static String build(int x, int y, String text, int font, int size,
            PrinterConstants.PRotate rotate, int bold, int underline, int spacing) {
        StringBuilder cmd = new StringBuilder();
        if (bold != 0) {
            cmd.append("SETBOLD ").append(bold).append("\r\n");
        }
        if (underline != 0) {
            cmd.append("UNDERLINE ON\r\n");
        }
        if (spacing != 0) {
            cmd.append("SETSP ").append(spacing).append("\r\n");
        }
        cmd.append(rotate.textCommand).append(' ').append(font).append(' ').append(size)
                .append(' ').append(x).append(' ').append(y).append(' ').append(text).append("\r\n");
        if (spacing != 0) {
            cmd.append("SETSP 0\r\n");
        }
        if (underline != 0) {
            cmd.append("UNDERLINE OFF\r\n");
        }
        if (bold != 0) {
            cmd.append("SETBOLD 0\r\n");
        }
        return cmd.toString();
    }
}

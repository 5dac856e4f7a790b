/*
 * Prints a piece slip on a CPCL label printer: a product title, destination center and branch,
 * receiver and payment rows, a wrapped address, a CODE128 barcode of the padded piece code, sender
 * and goods rows, and a footer with the status letter and operator. printLabel first derives the
 * title, status letter, padded count and piece code from the record. It then sets up a 550 by 740
 * page, draws all text, then the frame and row lines, and finally calls print. Each row's text
 * sits topOffset (10) dots below its horizontal line, so moving a row means moving both.
 */
package cn.com.elmelor.kdy.task.bluetooth;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;

import cn.com.elmelor.kdy.db.LuDanInfo;
import cn.com.elmelor.kdy.utils.StrUtil;

import com.melnodex.lib.util.PrefsHelper;
import com.lidroid.xutils.util.LogUtils;
import com.printer.sdk.PrinterConstants;
import com.printer.sdk.CpclPrinter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LabelPrinterSlip {

    /**
     * Address characters per printed line; drawAddress prints at most two such lines.
     */
    private int maxCharsPerLine = 18;
    private int leftMargin = 5;
    private int lineHeight = 20;
    private int rowHeight = 26;
    private int topOffset = 10;
    private int headerHeight = 35;
    private String mask ="**";
    int labelWidth = 550;
    int labelHeight = 740;
    /**
     * The frame starts just under the title row and ends 5 dots above the page bottom, at 735.
     */
    int dividerTop = 35 + 20;
    int dividerBottom = labelHeight - 5;
    int lineStartX = 0;

    /**
     * Null becomes empty; text longer than maxLen keeps its first maxLen characters plus the mask,
     * so a 9-character sender name with maxLen 6 prints 6 characters followed by **.
     */
    private String truncateText(String s, int maxLen) {
        String safe = StrUtil.emptyIfNull(s);
        if (safe.length() > maxLen) {
            return safe.substring(0, maxLen) + mask;
        }
        return safe;
    }

    private void drawSeparator(CpclPrinter print) {
        // The outer box spans the full 550-dot width from y 55 to y 735 and encloses every row
        // below the title.
        print.drawBox(2, 0, dividerTop, labelWidth, dividerBottom);
    }

    private void drawHorizontalLine(CpclPrinter print, int y) {
        print.drawLine(2, lineStartX, y, labelWidth, y, true);
    }

    private void drawText(CpclPrinter print, int x, int y, String text, PrinterConstants.LableFontSize size, int style) {
        // Concatenating with "" makes a null text print as the word null rather than handing null
        // to the printer.
        print.drawText(x, y, "" + text, size, PrinterConstants.PRotate.Rotate_0, style, 0, 0);
    }

    /**
     * address must not be null; printLabel passes it through emptyIfNull first.
     */
    private void drawAddress(CpclPrinter print, String address, int startY) {
        int length = address.length();
        // An address of up to 18 characters, including an empty one, fits on one line at startY +
        // topOffset.
        if (maxCharsPerLine >= length) {
            LogUtils.i("addres = " + address);
            drawText(print, leftMargin, startY + topOffset, address, PrinterConstants.LableFontSize.Size_24, 0);
            return;
        }
        int segment = 0;
        for (int i = 0; i <= length; i++) {
            if (i % maxCharsPerLine == 0 && i != 0) {
                LogUtils.i("addres1 = " + address.substring(maxCharsPerLine * segment, i));
                String current = address.substring(maxCharsPerLine * segment, i);
                if (length > i && segment == 1 && length - i > 0) {
                    current += mask;
                }
                drawText(print, leftMargin, startY + topOffset + 25 * segment, current, PrinterConstants.LableFontSize.Size_24, 0);
                segment++;
                // The second line ends the address, so it never runs into the barcode rule at 315.
                if (segment > 1) {
                    break;
                }
                int remaining = length - i;
                // A remainder shorter than one line is never reached by another multiple, so it is
                // printed here 6 dots lower than a full second line; 25 characters print 0-17 and
                // then 18-24 without a mask.
                if (remaining < maxCharsPerLine && segment < 2) {
                    LogUtils.i("addres2 = " + address.substring(i, length));
                    String tail = address.substring(i, length);
                    if (length > i && segment == 1 && remaining > maxCharsPerLine) {
                        tail += mask;
                    }
                    drawText(print, leftMargin, startY + topOffset + 25 * segment + 6, tail, PrinterConstants.LableFontSize.Size_24, 0);
                }
            }
        }
    }

    /**
     * Calls on one instance run one at a time, so each call's page setup, drawing and print are
     * issued together on that instance.
     */
    public synchronized void printLabel(CpclPrinter print, String num, String printBillCode, LuDanInfo item, Context context) {
        String lobText = item.getProductType();
        // Any product type other than this one, null included, is printed as the other title.
        if (!"经济普货".equals(lobText)) {
            lobText = "定日达";
        }
        String waybillCode = item.getBillCode();
        String destTransferCenterName = item.getDestinationCenter();
        String consigneeBranchName = item.getDestination();
        String jsonStatus = "";
        // The status text must be numeric; 1 maps to Y, 2 to 7 map to N, 9 maps to P, and any
        // other number or empty status falls back to N.
        if (!StrUtil.isEmpty(item.getJsonStatus())) {
            switch (Integer.valueOf(item.getJsonStatus())) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    jsonStatus = "N";
                    break;
                case 1:
                    jsonStatus = "Y";
                    break;
                case 9:
                    jsonStatus = "P";
                    break;
            }
        }
        if (StrUtil.isEmpty(jsonStatus)) {
            jsonStatus = "N";
        }
        String pieceBillCode;
        String pieceSeq;
        String number = StrUtil.emptyIfNull(item.getCount());
        // Pads the total count to 3 digits: "5" gives "005".
        if (number.length() == 1) {
            number = "00" + number;
        } else if (number.length() == 2) {
            number = "0" + number;
        }
        // A bill code with a dash supplies its own piece number from the text after the first
        // dash, e.g. "A-7" gives "7"; otherwise the caller's num is used.
        if (waybillCode.contains("-")) {
            String substring = waybillCode.split("-")[1];
            pieceSeq = substring;
        } else {
            pieceSeq = num;
        }
        // pieceBillCode keeps a space between bill code and padded piece ("123 007"). The barcode
        // removes it ("123007"), while the printed text keeps it.
        if (pieceSeq.length() == 1) {
            String substring = "00" + pieceSeq;
            pieceSeq = substring;
            pieceBillCode = waybillCode + " " + substring;
        } else if (pieceSeq.length() == 2) {
            String substring2 = "0" + pieceSeq;
            pieceSeq = substring2;
            pieceBillCode = waybillCode + " " + substring2;
        } else {
            pieceBillCode = waybillCode + " " + pieceSeq;
        }
        // Text length above 5 selects the two-line footer further down.
        String address = StrUtil.emptyIfNull(item.getReceiverAddress());
        // long scan site names push the time onto its own line
        boolean longSite = StrUtil.emptyIfNull(item.getScanSite()).length() > 5;
        String user;
        String optTime = item.getOptTime();
        String shortTime = "";
        SimpleDateFormat formatter;
        Date dateJson;
        // A successful parse turns "yyyy-MM-dd HH:mm:ss" into "MM-dd HH:mm"; when parsing fails,
        // user and shortTime stay empty and the footer prints only the fixed text and the status
        // letter.
        try {
            dateJson = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(optTime);
            formatter = new SimpleDateFormat("MM-dd HH:mm");
            shortTime = formatter.format(dateJson);
            String returnUser = PrefsHelper.getString(context, "username");
            user = item.getScanSite() + " " + returnUser;
            // For a short site name the time shares the operator line; for a long one it is drawn
            // on its own line in the footer.
            if (!longSite) {
                user += " " + shortTime;
            }
        } catch (ParseException pe) {
            ThrowableExtension.printStackTrace(pe);
            user = "";
        }
        print.pageSetup(PrinterConstants.LablePaperType.Size_80mm, labelWidth, labelHeight);
        // The three-character title is centred at x 190 and the four-character one at x 160.
        print.drawText(lobText.length() <= 3 ? 190 : 160, 0, lobText, PrinterConstants.LableFontSize.Size_48, PrinterConstants.PRotate.Rotate_0, 1, 1, 0);
        drawText(print, leftMargin, topOffset + 55 - 5, destTransferCenterName, PrinterConstants.LableFontSize.Size_48, 1);
        drawText(print, leftMargin, topOffset + 110 - 5, consigneeBranchName, PrinterConstants.LableFontSize.Size_48, 1);
        drawText(print, leftMargin, 165 + topOffset, "收件人:" + truncateText(item.getReceiverName(), 6), PrinterConstants.LableFontSize.Size_24, 0);
        drawText(print, 270, 165 + topOffset, "收件电话:" + StrUtil.emptyIfNull(item.getReceiverPhone()), PrinterConstants.LableFontSize.Size_24, 0);
        drawText(print, leftMargin, 205 + topOffset, "到付金额:" + item.getTopayment(), PrinterConstants.LableFontSize.Size_24, 0);
        drawText(print, 270, 205 + topOffset, "代收金额:" + item.getGoodsPayment(), PrinterConstants.LableFontSize.Size_24, 0);
        // With startY 245, lines land at y 255, 280, and 286 for a short remainder, beside the
        // dispatch mode at x 470.
        drawAddress(print, address, 245);
        drawText(print, 470, topOffset + 245 + 5, item.getDispatchMode(), PrinterConstants.LableFontSize.Size_24, 1);
        // The barcode encodes the piece code without its space and sits between the rules at 315
        // and 475, 150 dots tall.
        print.drawBarCode(130, 320, pieceBillCode.replace(" ", ""), PrinterConstants.PBarcodeType.CODE128, 3, 150, PrinterConstants.PRotate.Rotate_0);
        drawText(print, leftMargin + 30, topOffset + 475, pieceBillCode, PrinterConstants.LableFontSize.Size_24, 0);
        // Shows the padded piece against the padded total, for example 007/012.
        drawText(print, 270, 475 + topOffset, "件数:" + pieceSeq + "/" + number, PrinterConstants.LableFontSize.Size_24, 0);
        drawText(print, leftMargin, 515 + topOffset, "寄件人:" + truncateText(item.getSenderName(), 6), PrinterConstants.LableFontSize.Size_24, 0);
        drawText(print, 270, 515 + topOffset, "回单号:" + StrUtil.emptyIfNull(item.getReceipt()), PrinterConstants.LableFontSize.Size_24, 0);
        drawText(print, leftMargin, 555 + topOffset, "寄件电话:" + StrUtil.emptyIfNull(item.getSenderPhone()), PrinterConstants.LableFontSize.Size_24, 0);
        drawText(print, 270, 555 + topOffset, "客户单号:", PrinterConstants.LableFontSize.Size_24, 0);
        drawText(print, leftMargin, 595 + topOffset, "货品名称:" + truncateText(item.getGoodsName(), 5), PrinterConstants.LableFontSize.Size_24, 0);
        drawText(print, 270, 595 + topOffset, "包装类型:" + truncateText(item.getPackType(), 5), PrinterConstants.LableFontSize.Size_24, 0);
        drawText(print, leftMargin, 635 + topOffset, "寄件公司:" + truncateText(item.getSenderCompany(), 13), PrinterConstants.LableFontSize.Size_24, 0);
        drawText(print, 450, 635 + topOffset, "已验视", PrinterConstants.LableFontSize.Size_24, 1);

        // The long-site footer lifts the version and operator text by 5 dots so the time fits on a
        // second line at y 695, still inside the frame ending at 735.
        if (longSite) {
            drawText(print, leftMargin, topOffset + 675 - 5, "版本B17090109", PrinterConstants.LableFontSize.Size_24, 0);
            drawText(print, 170, 678, jsonStatus, PrinterConstants.LableFontSize.Size_24, 1);
            drawText(print, 190, topOffset + 675 - 5, user, PrinterConstants.LableFontSize.Size_24, 0);
            drawText(print, 410, topOffset + 675 + 25, shortTime, PrinterConstants.LableFontSize.Size_24, 0);
        } else {
            drawText(print, leftMargin, 675 + topOffset, "版本B17090109", PrinterConstants.LableFontSize.Size_24, 0);
            drawText(print, 170, 683, jsonStatus, PrinterConstants.LableFontSize.Size_24, 1);
            drawText(print, 190, 675 + topOffset, user, PrinterConstants.LableFontSize.Size_24, 0);
        }

        // Lines are drawn after the text; all of it is buffered for the page and printed together
        // by print.
        drawSeparator(print);
        drawHorizontalLine(print, 110);

        drawHorizontalLine(print, 165);
        drawHorizontalLine(print, 205);
        drawHorizontalLine(print, 245);

        drawHorizontalLine(print, 315);
        drawHorizontalLine(print, 475);
        drawHorizontalLine(print, 515);
        drawHorizontalLine(print, 555);
        drawHorizontalLine(print, 595);
        drawHorizontalLine(print, 635);
        drawHorizontalLine(print, 675);

        print.print(PrinterConstants.PRotate.Rotate_0, 1);
        LogUtils.i("执行打印OK  思普瑞特");
    }
}

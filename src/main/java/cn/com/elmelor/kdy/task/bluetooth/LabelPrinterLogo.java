package cn.com.elmelor.kdy.task.bluetooth;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.graphics.BitmapFactory;

import cn.com.elmelor.kdy.db.LuDanInfo;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.utils.ImageUtils2;
import cn.com.elmelor.kdy.utils.StrUtil;

import com.melnodex.lib.util.PrefsHelper;
import com.lidroid.xutils.util.LogUtils;
import com.printer.sdk.PrinterConstants;
import com.printer.sdk.BitmapRaster;
import com.printer.sdk.CpclPrinter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 打印LOGO
 */

public class LabelPrinterLogo {

    private int maxCharsPerLine = 21;  //这里设置的是每一行对多多少个字符
    private String mask = "**";
    int leftMargin = 5;
    int labelWidth = 520;
    int lineStartX = 0;
    int dividerTop = 230;
    int dividerBottom = 655;

    /**
     * A null value prints as empty. Longer text is cut to maxLen characters and "**" is appended,
     * so the result can be maxLen + 2 long: "ABCDEFGH" with 6 gives "ABCDEF**".
     */
    private String truncateText(String s, int maxLen) {
        String safe = StrUtil.emptyIfNull(s);
        if (safe.length() > maxLen) {
            return safe.substring(0, maxLen) + mask;
        }
        return safe;
    }

    private void drawSeparator(CpclPrinter print) {
        print.drawBox(2, lineStartX, dividerTop + 10 - 20, labelWidth, dividerBottom);
    }

    private void drawHorizontalLine(CpclPrinter print, int y) {
        print.drawLine(2, lineStartX, y, labelWidth, y, true);
    }

    private void drawText(CpclPrinter print, int x, int y, String text, PrinterConstants.LableFontSize fontSize, int outlineType) {
        print.drawText(x, y, "" + text, fontSize, PrinterConstants.PRotate.Rotate_0, outlineType, 0, 0);
    }

    /**
     * Prints at most two lines of up to maxCharsPerLine (21) characters, at startY and startY +
     * 30. A 30-character address gives characters 0-20, then 21-29. A 50-character address gives
     * 0-20, then 21-41 + "**". The address must not be null.
     */
    private void drawAddress(CpclPrinter print, String address, int startY) {
        int length = address.length();
        if (maxCharsPerLine >= length) {
            drawText(print, leftMargin, startY, address, PrinterConstants.LableFontSize.Size_24, 1);
            return;
        }
        int segment = 0;
        for (int i = 0; i <= length; i++) {
            if (i % maxCharsPerLine == 0 && i != 0) {
                String current = address.substring(maxCharsPerLine * segment, i);
                // Only the second line gets the mask, and only when characters remain after it.
                if (length > i && segment == 1 && length - i > 0) {
                    current += mask;
                }
                drawText(print, leftMargin, startY + 30 * segment, current, PrinterConstants.LableFontSize.Size_24, 1);
                segment++;
                // Stop after the second line so the address never takes a third row.
                if (segment > 1) {
                    break;
                }
                int remaining = length - i;
                // A remainder shorter than a full line never reaches a later multiple of
                // maxCharsPerLine, so it is printed here.
                if (remaining < maxCharsPerLine && segment < 2) {
                    LogUtils.i("addres2 = " + address.substring(i, length));
                    String tail = address.substring(i, length);
                    if (length > i && segment == 1 && remaining > maxCharsPerLine) {
                        tail += mask;
                    }
                    drawText(print, leftMargin, startY + 30 * segment, tail, PrinterConstants.LableFontSize.Size_24, 1);
                }
            }
        }
    }

    /**
     * Synchronized so that two calls on one instance cannot interleave their output on the same
     * printer. When printMode is 0, printBillCode needs at least 3 characters.
     */
    public synchronized void printLabel(CpclPrinter print, String num, String printBillCode, LuDanInfo item, int printMode, Context context) {
        String waybillCode = item.getBillCode();
        String destTransferCenterName = item.getDestinationCenter();
        String consigneeBranchName = item.getDestination();
        String jsonStatus = "";
        if (!StrUtil.isEmpty(item.getJsonStatus())) {
            // 1 maps to Y and 9 maps to P. 2-7 and any other number end up as N. A non-numeric
            // status throws NumberFormatException.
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
        String pieceSeq;
        String number = StrUtil.emptyIfNull(item.getCount());
        String lastWaybillCode;
        int mainBillFlag;
        // The piece number is the part after the first "-" of the bill code. Without a "-", num is
        // used.
        if (waybillCode.contains("-")) {
            String substring = waybillCode.split("-")[1];
            pieceSeq = substring;
        } else {
            pieceSeq = num;
        }
        // A bill code ending in "000" in mode 0 prints the main bill: bare waybill code, no piece
        // suffix.
        if (printMode == 0 && printBillCode.substring(printBillCode.length() - 3, printBillCode.length()).equals("000")) {
            lastWaybillCode = waybillCode;
            mainBillFlag = 1;
        } else {
            // Pads the piece number to 3 digits: bill "123" with piece "7" gives "123007".
            if (pieceSeq.length() == 1) {
                String substring = "00" + pieceSeq;
                pieceSeq = substring;
                lastWaybillCode = waybillCode + substring;
            } else if (pieceSeq.length() == 2) {
                String substring2 = "0" + pieceSeq;
                pieceSeq = substring2;
                lastWaybillCode = waybillCode + substring2;
            } else {
                lastWaybillCode = waybillCode + pieceSeq;
            }
            mainBillFlag = 0;
        }
        String address = item.getReceiverAddress();
        String optTime = item.getOptTime();
        SimpleDateFormat formatter;
        Date dateJson;
        String shortTime = "";
        String user = shortTime;
        // If optTime cannot be parsed, both the time and the user line stay empty.
        try {
            dateJson = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(optTime);
            formatter = new SimpleDateFormat("MM-dd HH:mm");
            shortTime = formatter.format(dateJson);
            String returnUser = PrefsHelper.getString(context, "username");
            user = item.getScanSite() + " " + returnUser;
        } catch (ParseException pe) {
            ThrowableExtension.printStackTrace(pe);
        }
        print.pageSetup(PrinterConstants.LablePaperType.Size_80mm, labelWidth, 720);
        // print label logo
        print.drawGraphic(50, 35, 42, 53, new BitmapRaster(context).pack(ImageUtils2.scaleBitmap(
                ImageUtils2.prepareLogo(BitmapFactory.decodeResource(context.getResources(), R.drawable.print_logo)), 42, 53)));
        drawText(print, 180, 0, "示例快运", PrinterConstants.LableFontSize.Size_48, 1);
        // print barcode
        lastWaybillCode = lastWaybillCode.replace(" ", "");
        // Main-bill codes are 3 digits shorter than piece codes, so they use x 170 and 6 instead
        // of 140 and 3.
        print.drawBarCode(mainBillFlag != 0 ? 170 : 140, 55, lastWaybillCode, PrinterConstants.PBarcodeType.CODE128, mainBillFlag != 0 ? 6 : 3, 130, PrinterConstants.PRotate.Rotate_0);
        // print merge code
        drawText(print, mainBillFlag != 0 ? 170 : 140, 190, lastWaybillCode, PrinterConstants.LableFontSize.Size_32, 0);
        // print pay type
        drawText(print, 420, 190, item.getDispatchMode(), PrinterConstants.LableFontSize.Size_24, 1);
        // print ---------
        drawSeparator(print);
        // print destCode
        drawText(print, leftMargin, 230, destTransferCenterName, PrinterConstants.LableFontSize.Size_48, 1);
        // line1
        drawHorizontalLine(print, 280);
        // print destStation
        drawText(print, leftMargin, 290, consigneeBranchName, PrinterConstants.LableFontSize.Size_48, 1);

        drawText(print, 425, 300, jsonStatus, PrinterConstants.LableFontSize.Size_32, 1);
        // line2
        drawHorizontalLine(print, 340);
        // pieces info
        drawText(print, leftMargin, 350, "总件数:" + number, PrinterConstants.LableFontSize.Size_32, 1);
        // parseInt drops leading zeros ("007" prints as 第7件). num must be numeric here.
        String piece = (mainBillFlag != 0 ? "主单" : "第" + Integer.parseInt(num) + "件");
        drawText(print, 260, 350, piece, PrinterConstants.LableFontSize.Size_32, 1);
        drawText(print, 415, 350, "已验视", PrinterConstants.LableFontSize.Size_32, 1);
        // line3
        drawHorizontalLine(print, 390);

        drawAddress(print, StrUtil.emptyIfNull(address), 400);
        drawText(print, leftMargin, 465, truncateText(item.getReceiverName(), 6), PrinterConstants.LableFontSize.Size_24, 1);
        drawText(print, 160, 465, StrUtil.emptyIfNull(item.getReceiverPhone()), PrinterConstants.LableFontSize.Size_24, 1);
        drawText(print, 335, 465, "回单号 " + StrUtil.emptyIfNull(item.getReceipt()), PrinterConstants.LableFontSize.Size_24, 1);
        // line5
        drawHorizontalLine(print, dividerBottom - 160);
        drawText(print, leftMargin + 5, 510, user + " " + shortTime, PrinterConstants.LableFontSize.Size_16, 0);
        // print version
        drawText(print, 400, 510, "版本B-18062210", PrinterConstants.LableFontSize.Size_16, 0);
        drawHorizontalLine(print, 535);
        drawText(print, leftMargin, 545, "结算重量 " + item.getSettlementWeight(), PrinterConstants.LableFontSize.Size_24, 1);
        drawText(print, 210, 545, "kg", PrinterConstants.LableFontSize.Size_24, 1);

        // signer
        drawText(print, 240, 545, "收件人签名 " + " (主单)", PrinterConstants.LableFontSize.Size_16, 0);
        drawText(print, 385, 545, waybillCode, PrinterConstants.LableFontSize.Size_16, 0);
        // Same x (235) at both ends, spanning y 535 to dividerBottom (655).
        print.drawLine(2, 235, 535, 235, dividerBottom, true);
        drawText(print, leftMargin, 580, "代收金额 " + item.getGoodsPayment(), PrinterConstants.LableFontSize.Size_24, 1);

        drawText(print, leftMargin, 615, "到付金额 " + item.getTopayment(), PrinterConstants.LableFontSize.Size_24, 1);
        print.print(PrinterConstants.PRotate.Rotate_0, 1);
    }
}

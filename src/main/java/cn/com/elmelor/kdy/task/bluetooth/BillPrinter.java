/*
 * Builds a waybill label from one order record and prints it on a CPCL Bluetooth printer.
 * printBill works out fixed vertical bands: a header, two enlarged fields, the barcode, the
 * receiver block with a summary column, the sender block, the master-number line, the signature
 * row and the remark. It then fills the bands through private helpers, each of which shifts
 * coordinates by offsetX/offsetY before sending. Several helpers branch on
 * AppUtil.isSur888OrJlpDevice, choosing either library drawing calls or raw command strings.
 * maxCharsPerLine is shared mutable state that printBill rewrites for each wrapped address, and
 * the method is synchronized so two prints on one instance cannot interleave that state or the
 * page.
 */
package cn.com.elmelor.kdy.task.bluetooth;

import android.content.Context;
import android.text.TextUtils;

import cn.com.elmelor.kdy.db.LuDanInfo;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.DdpApplication;
import cn.com.elmelor.kdy.utils.AppUtil;
import cn.com.elmelor.kdy.utils.StrUtil;

import com.melnodex.lib.util.PrefsHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lidroid.xutils.util.LogUtils;
import com.printer.sdk.PrinterConstants;
import com.printer.sdk.PrinterConstants.LableFontSize;
import com.printer.sdk.PrinterConstants.PBarcodeType;
import com.printer.sdk.PrinterConstants.PRotate;
import com.printer.sdk.CpclTextCommand;
import com.printer.sdk.CpclPrinter;

import java.text.SimpleDateFormat;

public class BillPrinter {


    /**
     * Read by drawWrappedText as its chunk size; printBill sets it to 11 and then to 19 during
     * every print, so it is 19 after any completed print.
     */
    private int maxCharsPerLine = 19;          //每行最多19个字符
    private String ellipsis = "**";              // 超过的点

    private int defaultWidth = 530;
    private int defaultHeight = 700;
    private int paperWidth = 530;

    /**
     * 700 - 30 = 670, the bottom edge of the frame drawn by drawFrame.
     */
    private int paperHeight = defaultHeight - 30;

    private int offsetX = 0;
    private int offsetY = 0;
    private int gap = 5;
    private int lineGap = 3;
    private int rowPadding = 8;
    private int lineThickness = 2;

    int blockHeight = 50;

    int rowHeight32 = 40;

    int rowHeight24 = 25;
    int rowHeight16 = 25;
    int rowHeight48 = 45;
    int titleCharWidth = 35;

    int smallCharWidth = 25;
    int smallGap = 10;
    int barcodeHeight = 70;

    private int titleX = 42;
    private int secondaryX = 53;

    int bottomInset = 0;

    /**
     * Null becomes empty; longer text is cut to max characters and then gets the two-character
     * ellipsis, so the result can be max + 2 long, e.g. "ABCDEFGH" with max 6 gives "ABCDEF**".
     */
    private String ellipsize(String text, int max) {
        String trimmed = StrUtil.emptyIfNull(text);
        if (trimmed.length() > max) {
            return trimmed.substring(0, max) + ellipsis;
        }
        return trimmed;
    }

    private void drawFrame(CpclPrinter printer) {
		/* 页面框 */
        printer.drawBox(lineThickness, 0 + offsetX, 0 + offsetY, paperWidth + offsetX, paperHeight + offsetY);
    }
    /**
     * Despite the name this draws one line from (left, top) to (right, bottom); printBill passes
     * equal x values or equal y values to get vertical or horizontal dividers.
     */
    private void drawBox(CpclPrinter printer, int left, int top, int right, int bottom) {
        printer.drawLine(2, left + offsetX, top + offsetY, right + offsetX, bottom + offsetY, true);
    }
    /**
     * On 888/JLP devices the magnification is set to widthScale only around this text and reset to
     * 0 afterwards, so later text prints unscaled; other devices ignore fontSize and widthScale
     * and always use Size_48.
     */
    private void drawTextField(CpclPrinter printer, int x, int y, String text, int fontSize, int emphasis, int widthScale) {
        if(AppUtil.isSur888OrJlpDevice()){
            setMagnification(printer, widthScale);
            drawText(printer, x, y, text, fontSize, emphasis);
            setMagnification(printer, 0);
        }else{
            printer.drawText(x + offsetX, y + offsetY,
                    text, PrinterConstants.LableFontSize.Size_48,
                    PrinterConstants.PRotate.Rotate_0, emphasis, 0, 0);
        }

    }

    private void drawHLine(CpclPrinter printer, int y) {
        printer.drawLine(2, 0 + offsetX, y + offsetY, paperWidth + offsetX, y + offsetY, true);

    }

    /**
     * Spaces are removed before encoding as CODE128; content must be non-null or replace throws.
     */
    private void drawBarcode(CpclPrinter printer, int x, int y, String content, int height) {
        printer.drawBarCode(x + offsetX, y + offsetY, content.replace(" ", ""), PBarcodeType.CODE128, 2, height, PRotate.Rotate_0);
    }

    /**
     * Unlisted sizes fall back to Size_24. On 888/JLP devices 48 and 32 both render at Size_24
     * with emphasis forced to 1, and only these devices map 72 and 96; "" + content prints a null
     * as the text "null".
     */
    private void drawText(CpclPrinter printer, int x, int y, String content, int fontSize, int emphasis) {
        LableFontSize size = LableFontSize.Size_24;
        if(AppUtil.isSur888OrJlpDevice()){
            switch (fontSize) {
                case 48:
                    emphasis = 1;
                    size = LableFontSize.Size_24;
                    break;
                case 32:
                    emphasis = 1;
                    size = LableFontSize.Size_24;
                    break;
                case 24:
                    size = LableFontSize.Size_24;
                    break;
                case 16:
                    size = LableFontSize.Size_16;
                    break;
                case 72:
                    size = LableFontSize.Size_72;
                    break;
                case 96:
                    size = LableFontSize.Size_96;
                    break;
            }
        }else{
            switch (fontSize) {
                case 32:
                    size = LableFontSize.Size_32;
                    break;
                case 24:
                    size = LableFontSize.Size_24;
                    break;
                case 16:
                    size = LableFontSize.Size_16;
                    break;
            }
        }

        printer.drawText(x + offsetX, y + offsetY,
                "" + content, size,
                PrinterConstants.PRotate.Rotate_0, emphasis, 0, 0);
    }

    // 按每行最多字符数分行打印，超出最大行数时末行加省略符
    private void drawWrappedText(CpclPrinter printer, int x, int y, String text, int fontSize, int maxLines) {
        // Null or empty text draws nothing.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        int length = text.length();

        int addGap = lineGap;
        int lineHeight = 25;
        switch (fontSize) {
            case 16:
                lineHeight = rowHeight16;
                break;
            case 24:
                lineHeight = rowHeight24;
                break;
            case 32:
                lineHeight = rowHeight32;
                break;
            default:
                lineHeight = 25;

        }

        // Text that fits is drawn at y itself, while wrapped lines below are placed at y +
        // lineGap.
        if(maxCharsPerLine >= length){
            LogUtils.i("addres = " + text);
            drawText(printer, x, y, text, fontSize, 0);

        }else{
            int lineIndex = 0;
            for(int i = 0; i<= length;i++){
                if((i%maxCharsPerLine) == 0 && i!=0){
                    LogUtils.i("addres1 = " + text.substring(lineIndex * maxCharsPerLine, i));
                    // On the last allowed line with text still left, the chunk drops its final
                    // character and gets "**". With width 11, maxLines 3 and length 40, i=33 draws
                    // chars 22-31 plus "**", and the loop then breaks.
                    boolean rotateDot = length > i && lineIndex == maxLines - 1 && (length - i) > 0;
                    String result = text.substring(lineIndex * maxCharsPerLine,rotateDot ? i-1 : i);
                    drawText(printer, x, y +  lineIndex * lineHeight + addGap, rotateDot ? (result + ellipsis) : result, fontSize, 0);
                    lineIndex++;
                    if (lineIndex >= maxLines) {
                        break;
                    }

                    // When fewer than a full line of characters remain, the loop never reaches
                    // another multiple, so the remainder is drawn here on the next line.
                    if( length -i < maxCharsPerLine && lineIndex < maxLines){
                        LogUtils.i("addres2 = " + text.substring(i,length));
                        boolean rotateDot2 = length > i && lineIndex == maxLines - 1 &&  (length -i) > maxCharsPerLine;
                        String result2 = text.substring(i,rotateDot2 ? length-1 : length);
                        drawText(printer, x, y +  lineIndex * lineHeight + addGap, rotateDot2 ? (result2 + ellipsis) : result2, fontSize, 0);
                    }
                }

            }
        }
    }

    /**
     * Values 1 and 2 enlarge both axes equally; any other value sends "0 0", which restores normal
     * size. The command must end with CRLF.
     */
    public void setMagnification(CpclPrinter printer, int magSet) {
        String packageStr = "SETMAG";
        if (magSet == 0) {
            packageStr += " 0 0";
        } else if (magSet == 1) {
            packageStr += " 1 1";
        } else if (magSet == 2) {
            packageStr += " 2 2";
        } else {
            packageStr += " 0 0";
        }
        packageStr += "\r\n";
        printer.sendStrToPrinter(packageStr);
    }

    /**
     * Builds a raw IL command with offset-shifted coordinates and the thickness last; printBill
     * uses it with thickness 140 to cover the summary column from barcodeY down to senderY.
     */
    public void drawLine(CpclPrinter printer, int left, int top, int right, int bottom, int thickness) {
        String packageStr = "IL";
        packageStr += "  ";
        packageStr += (left + offsetX);
        packageStr += " ";
        packageStr += (top + offsetY);
        packageStr += " ";
        packageStr += (right + offsetX);
        packageStr += " ";
        packageStr += (bottom + offsetY);
        packageStr += " ";
        packageStr += thickness;
        packageStr += " ";
        packageStr += "\r\n";
        printer.sendStrToPrinter(packageStr);
    }

    /**
     * On 888/JLP devices the text command is built with font 4 and sent raw; other devices draw at
     * Size_32. fontStyle is passed in the emphasis position.
     */
    public void drawBigText(CpclPrinter printer, int x, int y, String text, int fontStyle) {
        if(AppUtil.isSur888OrJlpDevice()){
            String threeInch = CpclTextCommand.build(x + offsetX, y + offsetY,
                    text, 4, 0, PrinterConstants.PRotate.Rotate_0, fontStyle, 0, 0);
            printer.sendStrToPrinter(threeInch);
        }else{
            printer.drawText(x + offsetX, y + offsetY,
                    text, PrinterConstants.LableFontSize.Size_32,
                    PrinterConstants.PRotate.Rotate_0, fontStyle, 0, 0);
        }


    }

    /**
     * On 888/JLP devices the text is drawn through drawBigText, then an IL band is sent starting 5
     * dots left of x and 2 above y, charWidth × length wide and lineThickness tall. For "回单" at
     * size 32 with emphasis 1: 35 × 2 = 70, so the band spans x-5 to x+70 and is 40 thick. The
     * local lineThickness hides the field.
     */
    public void drawUnderlinedText(CpclPrinter printer, int x, int y, String text, int fontSize, int emphasis) {
        if(AppUtil.isSur888OrJlpDevice()){
            int lineThickness = 40;
            int charWidth = 35;
            switch (fontSize) {
                case 24:
                    charWidth = 35;
                    lineThickness = 40;
                    break;
                case 32:
                    if(emphasis==1){
                        charWidth = 35;
                        lineThickness = 40;
                    } else{
                        charWidth = 30;
                        lineThickness = 35;
                    }
                    break;
                default:
                    charWidth = 25;
                    lineThickness = 40;
            }

            int width = charWidth * text.length();
            drawBigText(printer, x, y, "" + text, 1);
            String packageStr = "IL";
            packageStr += "  ";
            packageStr += (x - 5 + offsetX);
            packageStr += " ";
            packageStr += (y + offsetY - 2);
            packageStr += " ";
            packageStr += (x + offsetX + width);
            packageStr += " ";
            packageStr += (y + offsetY - 2);
            packageStr += " ";
            packageStr += lineThickness;
            packageStr += " ";
            packageStr += "\r\n";
            printer.sendStrToPrinter(packageStr);
        }else{
            LableFontSize realSize = LableFontSize.Size_24;
            switch (fontSize) {
                case 32:
                    realSize = LableFontSize.Size_32;
                    break;
                case 24:
                    realSize = LableFontSize.Size_24;
                    break;
            }
            // Other devices pad the text with a space on each side and pass 1 in the flag after
            // emphasis.
            printer.drawText(x + offsetX, y,
                    " " + text + " ", realSize,
                    PrinterConstants.PRotate.Rotate_0, emphasis, 1, 0);
        }

    }

    public synchronized void printBill(CpclPrinter printer, String pieceNo, LuDanInfo order, int targetIndex, Context context) {
        String dn = order.getBillCode();
        String cc = order.getDestinationCenter();
        String car = StrUtil.emptyIfNull(order.getCarCode());
        String left = order.getDestination();
        String json = order.getJsonStatus();
        String status = "";
        // jsonStatus 1 maps to Y, 2 to 7 map to N, 9 maps to P; other numbers and empty input end
        // as N. A non-numeric value makes Integer.valueOf throw out of printBill.
        if (!StrUtil.isEmpty(json)) {
            switch (Integer.valueOf(json)) {
                case 1:
                    status = "Y";
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    status = "N";
                    break;
                case 9:
                    status = "P";
                    break;
                default:
                    break;
            }
        }
        if (StrUtil.isEmpty(status)) {
            status = "N";
        }

        String target = StrUtil.emptyIfNull(order.getCount());
        if (target.length() == 1) {
            target = "00" + target;
        } else if (target.length() == 2) {
            target = "0" + target;
        }
        String pieceBillCode = pieceNo;
        if (dn.contains("-")) {
            //兼容主单号已经带有-拼接的情况
            String[] dns = dn.split("-");
            pieceBillCode = dns[1];
        }
        if (pieceBillCode.length() == 1) {
            pieceBillCode = "00" + pieceBillCode;
            pieceBillCode = dn + pieceBillCode;
        } else if (pieceBillCode.length() == 2) {
            pieceBillCode = "0" + pieceBillCode;
            pieceBillCode = dn + pieceBillCode;
        } else {
            pieceBillCode = dn + pieceBillCode;
        }
        pieceBillCode = pieceBillCode.replace(" ", "");

        String receiverAddress = order.getReceiverAddress();
        String senderAddress = order.getSenderAddress();
        boolean longSiteName = StrUtil.emptyIfNull(order.getScanSite()).length() > 5;

        String siteUserLine = "" + System.currentTimeMillis();
        String scanTime = "";
        // scanTime is the moment of printing, not a stored scan time; it appears later in the
        // master-number band.
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long scanTimeLong = System.currentTimeMillis();
            scanTime = formatter.format(scanTimeLong);
            String currUser = PrefsHelper.getString(context, "username");
            siteUserLine = order.getScanSite() + " " + currUser;
            if (!longSiteName) {
                siteUserLine += " " + scanTime;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        // The page is 550 × 730, while the frame drawn inside it is 530 × 670.
        printer.pageSetup(PrinterConstants.LablePaperType.Size_80mm, 550, 730);

        //判断是否是888或者是JLP351
        if (AppUtil.isSur888OrJlpDevice()) {
        }else{
            // On non-888/JLP devices the vertical offset is forced to 0; on 888/JLP devices the
            // field keeps its current value.
            offsetY = 0;
        }


        int previousY = 0;

        // Each band starts where the one above ends, so changing any row constant shifts every
        // band below it, including the divider spans that use barcodeY and noteY.
        previousY = rowHeight32 + rowHeight24 + lineGap + gap * 2 + 10;//88

        int orderY = previousY + blockHeight*2 + gap *3;//203

        int barcodeY = orderY + barcodeHeight + rowHeight24 + gap * 3;//313

        int senderY =  barcodeY + rowHeight24 * 4 + rowPadding * 5;//453

        int noteY = senderY + (rowHeight24 * 2 + rowHeight16 * 2) + gap ;//558

        int itemY = noteY + (rowHeight24 * 2);//608

        int timeY = itemY + rowHeight24;//633

        int bottomY = timeY + gap;//638

        drawFrame(printer);


        // Leaves room for a four-character title at 35 dots per character: 42 + 140 + 15 = 197.
        // secondaryStart is then 197 + 75 + 5 = 277.
        int titleStart = titleX + "示例物流".length() * titleCharWidth + gap * 3;
        drawText(printer, titleStart, gap + 10, "已验视", 24, 1);

        int secondaryStart = titleStart + smallCharWidth * "已验视".length() + gap;


        drawUnderlinedText(printer, secondaryStart, gap, "回单", 32, 1);


        drawText(printer, titleStart, (rowHeight32 + gap + lineGap + 10), "客户编号:", 24, 0);

        // Right-aligned by width estimate: 530 - 5 × 25 - 10 = 395.
        drawText(printer, paperWidth - smallCharWidth * "第一次打印".length() - 10, gap + 10, "第一次打印", 24, 0);


        drawHLine(printer, previousY);

        drawTextField(printer, 120, previousY + gap, StrUtil.emptyIfNull(order.getFenboHuiDan()), 24, 1, 2);

        drawTextField(printer, 120, previousY + blockHeight + gap * 2, StrUtil.emptyIfNull(order.getScanSite()), 24, 1, 2);

        drawHLine(printer, orderY);
        // The same space-stripped receipt number feeds both the barcode and its readable text
        // below, at 203 + 70 + 10 = 283.
        String receiptNo = StrUtil.emptyIfNull(order.getReceipt()).replace(" ", "");
        drawBarcode(printer, 120, orderY + gap, receiptNo, barcodeHeight);

        int barcodeTextOffset = orderY + barcodeHeight + gap * 2;

        drawText(printer, 170, barcodeTextOffset,
                receiptNo, 24, 0);

        drawHLine(printer, barcodeY);

        int dividerLeft = gap;
        // The variable is reused as the x of the label column divider: 10 + 25 = 35, so the fields
        // start at labelLeft = 40.
        barcodeTextOffset = gap * 2 + rowHeight24;
        int dividerRight = barcodeTextOffset;
        int dividerTop = barcodeY;
        int dividerBottom = noteY;
        // A vertical line at x = 35 runs from 313 to 558, across both the receiver and the sender
        // blocks.
        drawBox(printer, dividerRight, dividerTop, dividerRight, dividerBottom);
        int labelLeft = dividerRight + gap;
        int textOffsetY = gap;
        drawText(printer, dividerLeft, (barcodeY + rowHeight16 - textOffsetY), "收", 24, 0);

        drawText(printer, labelLeft, barcodeY + textOffsetY, ellipsize(order.getReceiverName(), 6), 24, 0);

        String receiverCompany = StrUtil.emptyIfNull(order.getReceiverCompany());
        // Company names are cut to 19 characters with no ellipsis, unlike the names cut by
        // ellipsize.
        if (receiverCompany.length() > 19) {
            receiverCompany = receiverCompany.substring(0, 19);
        }
        drawText(printer, labelLeft, barcodeY + rowHeight24 + textOffsetY * 2, receiverCompany, 24, 0);
        // The receiver address only has room left of the summary column, so it wraps at 11
        // characters over at most 3 lines; 481 restores 19 for the full-width sender address,
        // which gets 2 lines.
        maxCharsPerLine = 11;
        drawWrappedText(printer, labelLeft, barcodeY + rowHeight24 * 2 + textOffsetY * 2,
                receiverAddress, 24, 3);

        // The variable is reused again as the summary column width: noteX = 530 - 230 = 300. The
        // line at senderY spans only 0 to 300, leaving the column undivided.
        barcodeTextOffset = 230;
        int noteX = paperWidth - barcodeTextOffset;
        drawBox(printer, 0, senderY, noteX, senderY);

        // 453 - 313 = 140, the height of the receiver block, used as the IL thickness.
        int senderHeightHalf = (senderY - barcodeY);
        dividerLeft = gap / 2;
        dividerTop = rowPadding;
        String packageCount = StrUtil.emptyIfNull(order.getCount());
        // The "件" suffix is added only when a count exists.
        String packageLabel = TextUtils.isEmpty(packageCount) ? "" : packageCount + "件";
        drawText(printer, noteX + dividerLeft, barcodeY + dividerTop, "总件数 " + packageLabel, 24, 1);
        drawText(printer, noteX + dividerLeft, barcodeY + rowHeight24 + rowPadding * 2, "品名:" + StrUtil.emptyIfNull(order.getGoodsName()), 24, 1);

        drawLine(printer, noteX, barcodeY, paperWidth - lineThickness, barcodeY, senderHeightHalf);


        String senderName = StrUtil.emptyIfNull(order.getSenderName()).replace(" ", "");
        String senderPhone = StrUtil.emptyIfNull(order.getSenderPhone()).replace(" ", "");


        drawText(printer, gap, (senderY + rowHeight16 - textOffsetY), "寄", 24, 0);
        drawText(printer, labelLeft, senderY + gap, senderName + " " + senderPhone, 24, 0);


        String senderCompanyDetail = StrUtil.emptyIfNull(order.getSenderCompany());
        if (senderCompanyDetail.length() > 19) {
            senderCompanyDetail = senderCompanyDetail.substring(0, 19);
        }
        drawText(printer, labelLeft, senderY + rowHeight24 + gap, senderCompanyDetail, 24, 0);
        maxCharsPerLine = 19;
        drawWrappedText(printer, labelLeft, senderY + rowHeight24 * 2,
                senderAddress, 24, 2);


        drawHLine(printer, noteY);

        // The master number is printed without spaces, in the large font at the start of the band.
        drawBigText(printer, gap, noteY + rowPadding, "主单号:" + dn.replace(" ", ""), 0);

        // The version text, the status letter and the scan time share the right side of this band
        // at x = 390, 490 and 370.
        String printVersion = DdpApplication.getInstance().getResources().getString(R.string.print_version);
        //        version
        drawText(printer, paperWidth - 140, noteY + rowPadding, printVersion, 16, 0);
//status
        drawText(printer, paperWidth - 40, noteY + rowPadding, status, 24, 1);
//        scantime
        drawText(printer, paperWidth - 160, noteY + rowHeight16 + gap, scanTime, 16, 0);


        drawHLine(printer, itemY);

        // The divider at x = 270 runs from 608 to 638 and splits the two signature fields; the
        // second label starts 5 dots right of it.
        int rightStaffX = paperWidth - 260 + gap;
        drawBox(printer, paperWidth - 260, itemY, paperWidth - 260, bottomY);


        drawText(printer, gap, (itemY + 3), "派签:", 24, 0);
        drawText(printer, rightStaffX, (itemY + 3), "收签:", 24, 0);

        drawHLine(printer, bottomY);

        drawText(printer, gap, (bottomY + 3), "备注:", 24, 0);


        // 5 + 50 + 8 = 63, which puts the remark text just past the "备注:" label.
        int noteTextX = gap + rowHeight16 * 2 + rowPadding;
        drawText(printer, noteTextX, (bottomY + 3), StrUtil.emptyIfNull(order.getRemark()), 24, 0);


        // Printing closes the page opened by pageSetup; every draw call above must come before it.
        printer.print(PrinterConstants.PRotate.Rotate_0, 1);
        LogUtils.i("执行打印OK  思普瑞特");
    }
}

/*
 * Lays out and prints one waybill label on a CPCL label printer from a LuDanInfo record.
 * printLabel derives a chain of section Y positions, then fills a framed page from top to bottom:
 * header, barcode, receiver, sender with totals, waybill details, remarks and a version footer,
 * and finally calls print. Every private draw helper adds the shared offsetX/offsetY fields to its
 * coordinates, and drawWrappedText reads the shared lineWrapWidth field, so printLabel sets those
 * fields before the calls that depend on them. drawText, drawTitle and drawUnderlinedLabel choose
 * different font mappings or raw CPCL command strings depending on AppUtil.isFL().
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
import com.printer.sdk.CpclTextCommand;
import com.printer.sdk.CpclPrinter;

import java.text.SimpleDateFormat;

/**
 * 单号打印类
 */
public class  BillLabelPrinter {

    /**
     * Characters per wrapped line, read by drawWrappedText; printLabel resets it to 19, 10 or 36
     * before each wrapped block, so the width from one block never carries into the next.
     */
    private int lineWrapWidth = 19;
    /**
     * Appended by drawWrappedText to the last allowed line when text is cut off; that line gives
     * up one character to make room for it.
     */
    private String wrapSuffix = "**";
    private int innerWidth = 530;
    private int printHeight = 700;
    /**
     * Right edge of the frame and of every full-width rule, while bottomY is the frame's lower
     * edge and the end of the vertical rule beside the section titles.
     */
    private int labelWidth = 530;
    private int bottomY = 670;
    /**
     * Added to every coordinate by the private draw helpers to shift the whole layout; printLabel
     * resets offsetY to 0 on each call but leaves offsetX as it is.
     */
    private int offsetX = 0;
    private int offsetY = 0;
    private int padding = 5;
    private int lineSpacing = 3;
    private int smallGap = 8;
    private int lineThickness = 2;
    //字体大小行高
    int tallRowHeight  = 40 ;
    /**
     * These heights are also the line heights drawWrappedText uses for size 24, 16 and 32 text,
     * and the spacing units in printLabel's section positions.
     */
    int rowHeight = 25;
    int smallRowHeight = 22;
    int wideCharWidth = 35;
    int charWidth = 25;
    int spacer = 10;
    int barcodeHeight = 100;
    private int startX = 42 ;
    private int headerOffset = 53;
    /**
     * 偏移高度
     */
   int baseOffset = 0;



    // Helper methods (private)
    private void drawFrame(CpclPrinter printer) {
        // Frame spans (0,0) to (labelWidth, bottomY), 530 by 670 dots before offsets, inside the
        // 550 by 730 page set up in printLabel.
        printer.drawBox(lineThickness, 0 + offsetX, 0 + offsetY, labelWidth + offsetX, bottomY + offsetY);
    }

    private void drawHorizontalRule(CpclPrinter printer, int yPos) {
        printer.drawLine(2, 0 + offsetX, yPos + offsetY, labelWidth + offsetX, yPos + offsetY, true);
    }

    private void drawRule(CpclPrinter printer, int x1, int y1, int x2, int y2) {
        printer.drawLine(2, x1 + offsetX, y1 + offsetY, x2 + offsetX, y2 + offsetY, true);
    }

    private void drawBarcode(CpclPrinter printer, int x, int y, String text, int height) {

        // Spaces are removed before encoding; printLabel already passes a space-free bill code, so
        // for its call this changes nothing.
        String barcodeData="" + text.replace(" ","");
        printer.drawBarCode(x + offsetX,  y + offsetY, barcodeData,
                PrinterConstants.PBarcodeType.CODE128, 6, height, PrinterConstants.PRotate.Rotate_0);
    }

    private void drawText(CpclPrinter printer, int x, int y , String text, int size, int align) {


        // Sizes not matched below fall back to Size_24. In the isFL() branch 32 and 48 both print
        // at Size_24 with align forced to 1, while 72 and 96 keep their own sizes; outside it only
        // 16, 24 and 32 are recognised.
        PrinterConstants.LableFontSize fontSize = PrinterConstants.LableFontSize.Size_24;
        if(AppUtil.isFL()){
            if (size==96){
                fontSize = PrinterConstants.LableFontSize.Size_96;
            }else if (size==72){
                fontSize = PrinterConstants.LableFontSize.Size_72;
            }else if (size==32){
                fontSize = PrinterConstants.LableFontSize.Size_24;
                align=1;
            }else if (size==48){
                fontSize = PrinterConstants.LableFontSize.Size_24;
                align=1;
            }else if (size==24){
                fontSize = PrinterConstants.LableFontSize.Size_24;
            }else if (size==16){
                fontSize = PrinterConstants.LableFontSize.Size_16;
            }
        }else{
            if (size==32){
                fontSize = PrinterConstants.LableFontSize.Size_32;
            }else if (size==24){
                fontSize = PrinterConstants.LableFontSize.Size_24;
            }else if (size==16){
                fontSize = PrinterConstants.LableFontSize.Size_16 ;
            }
        }

        printer.drawText(x  + offsetX, y + offsetY,  "" + text,
                fontSize, PrinterConstants.PRotate.Rotate_0,align, 0, 0);

    }

    /**
     * 根据指定尺寸，画指定模式折行文本
     * @param fontSize 字体大小
     * @param lineCount 行数
     */
    private void drawWrappedText(CpclPrinter printer, int xPos, int yPos, String text, int fontSize, int lineCount ) {
        // Line height is chosen by font size: 16 gives 22, 24 gives 25, 32 gives 40 dots; any
        // other size keeps 25.
        int lineNumber = 0;
        int len = text.length() ;
        int lineWidth = 25;
        int extraY = lineSpacing; // 上下偏移的距离

        switch (fontSize) {
            case 16:
                lineWidth = smallRowHeight;
                break;
            case 24:
                lineWidth = rowHeight;
                break;
            case 32:
                lineWidth = tallRowHeight;
                break;
        }
        // Text that fits on one line, including empty text, is drawn once at yPos itself, without
        // the extraY shift that wrapped lines get.
        if (lineWrapWidth >= len) {
            LogUtils.i("addres = " + text);
            drawText(printer, xPos, yPos, text, fontSize,0);
            return;
        }
        for(int i = 0; i <= len; i++) {
            if(((i % lineWrapWidth) != 0) || (i == 0)){

            } else {
                LogUtils.i("addres1 = " + text.substring(lineWrapWidth * lineNumber, i));
                // Truncation applies only on the last allowed line and only when characters remain
                // after i.
                boolean setWrap = ((len > i) && lineNumber == lineCount - 1 && (len - i) > 0) ;
                int textEnd = setWrap ? i - 1 : i;
                String t1 = text.substring(lineWrapWidth * lineNumber, textEnd);
                if (setWrap) {
                    t1 += wrapSuffix;
                }
                drawText(printer, xPos, yPos + lineWidth * lineNumber +  extraY, t1, fontSize,0);
                lineNumber++;
                // Returning here caps the output at lineCount lines whatever the text length.
                if (lineNumber >= lineCount) {
                    return;
                }
                // A remainder shorter than a full line would never reach another multiple, so it
                // is drawn here on the next line. Example: 30 characters at width 19 print 0–18,
                // then 19–29. If len is an exact multiple and lines are still available, the
                // remainder is empty and an empty string is drawn.
                if ((len - i) < lineWrapWidth && lineNumber < lineCount) {
                    LogUtils.i("addres2 = " + text.substring(i, len));
                    setWrap = (len > i && lineNumber == lineCount - 1 && (len - i) > lineWrapWidth);
                    textEnd = setWrap ? len - 1 : len;
                    t1 = text.substring(i, textEnd);
                    if (setWrap) {
                        t1 += wrapSuffix;
                    }
                    drawText(printer, xPos, yPos + lineWidth * lineNumber + extraY, t1, fontSize,0);
                }

            }
        }
    }


    /**
     * 画线函数
     *
     * @param x1 起始x坐标
     * @param y1 起始y坐标
     * @param x2 到达x坐标
     * @param y2 到达y坐标
     * @param lineWidth 线宽
     */
    public void drawLineCommand(CpclPrinter printer, int x1, int y1, int x2, int y2, int lineWidth) {
        // Builds a raw CPCL IL line ending in CRLF: start point and end point, both offset, then
        // lineWidth. printLabel's one call passes a horizontal segment whose lineWidth is the
        // whole sender section height.
        String command = "IL  " + (x1 + offsetX) + " " + (y1 + offsetY) +
                " " + (x2 + offsetX) + " " + (y2 + offsetY) +
                " " + lineWidth + " \r\n";
        printer.sendStrToPrinter(command);
    }

    public void drawTitle(CpclPrinter printer, int x, int y, String text, int alignment) {
        // With isFL() the text goes out as a raw command built by CpclTextCommand with font 4;
        // otherwise the SDK draws it at Size_32. Both paths apply the offsets.
        if(AppUtil.isFL()){
            printer.sendStrToPrinter(CpclTextCommand.build(
                    x + offsetX, y + offsetY, text,4,0,PrinterConstants.PRotate.Rotate_0,alignment,0,0
            ));
        }else{
            printer.drawText(x + offsetX, y + offsetY, text,
                    PrinterConstants.LableFontSize.Size_32, PrinterConstants.PRotate.Rotate_0, alignment, 0, 0    );
        }

    }


    public void drawUnderlinedLabel(CpclPrinter printer, int x, int y, String text, int size, int bold) {

        // In this branch width is an estimated dots per character used to size the line drawn with
        // the title, and lineWidth is that line's thickness. Size 24 keeps 35/40, size 32 drops to
        // 30/35 unless bold is 1, and any other size uses 25 per character.
        if (AppUtil.isFL()) {
            int width = 35;
            int lineWidth = 40;
            switch (size) {
                case 24:
                    break;

                case 32:
                    if (bold != 1){
                        width = 30;
                        lineWidth = 35;
                    }
                    break;

                default:
                    width = 25;
                    break;
            }

            // Example: "主单" at size 32 with bold 1 gives 2 × 35 = 70 dots; the IL line starts 5
            // dots left of and 2 dots above the text origin and is 40 thick.
            int lineLength = text.length() * width;
            drawTitle(printer, x, y, "" + text,  1);
            printer.sendStrToPrinter("IL  " + (x + offsetX - 5) + " " + (y + offsetY - 2) + " " + (x + offsetX + lineLength) + " " + (y + offsetY - 2) + " " + lineWidth + " \r\n");

        }else {

            PrinterConstants.LableFontSize fontSize = PrinterConstants.LableFontSize.Size_24;
            switch (size) {
                case 24:
                    fontSize = PrinterConstants.LableFontSize.Size_24;
                    break;
                case 32:
                    fontSize = PrinterConstants.LableFontSize.Size_32;
                    break;
            }

            // Outside isFL() the text is padded with one space on each side and bold is passed on
            // to the SDK call; no separate line is drawn.
            printer.drawText(x + offsetX, y, " " + text + " ",
                    fontSize, PrinterConstants.PRotate.Rotate_0, bold, 1, 0);
        }

    }

    /**
     * 标签打印
     */
    public synchronized void printLabel(CpclPrinter printer, String pieceNo,  LuDanInfo query, int total, Context context) {
            // printLabel is synchronized, so two calls on the same instance cannot interleave
            // their writes to offsetY and lineWrapWidth.
            String printStatus = "";
            String billCode = query.getBillCode();
            query.getDestinationCenter();
            query.getDestination();
            // jsonStatus maps to the footer flag: 1 gives Y, 2 to 7 give N, 9 gives P; 8 or any
            // other number leaves it empty, which becomes N below. A non-numeric status makes
            // Integer.valueOf throw NumberFormatException, which this method does not catch.
            if (!StrUtil.isEmpty(query.getJsonStatus())) {
                switch (Integer.valueOf(query.getJsonStatus())) {
                    case 1:
                        printStatus = "Y";
                        break;
                    case 2:
                        printStatus = "N";
                        break;
                    case 3:
                        printStatus = "N";
                        break;
                    case 4:
                        printStatus = "N";
                        break;
                    case 5:
                        printStatus = "N";
                        break;
                    case 6:
                        printStatus = "N";
                        break;
                    case 7:
                        printStatus = "N";
                        break;
                    case 9:
                        printStatus = "P";
                        break;
                }
            }

            if(StrUtil.isEmpty(printStatus)) {
                printStatus = "N";
            }

            String code = StrUtil.nullToEmpty(query.getCount());
            if(code.length() == 1) {
                code = "00" + code;
            } else if(code.length() == 2) {
                code = "0" + code;
            }

            String code1 = "";
            if(billCode.contains("-")) {
                code1 = billCode.split("-")[1];
            } else {
                code1 = pieceNo;
            }

            if(code1.length() == 1) {
                code1 = "00" + code1;
            } else if(code1.length() == 2) {
                code1 = "0" + code1;
            }

            String fullBillCode;
            if(code1 != null && !"".equals(code1)) {
                fullBillCode = billCode + code1;
            } else {
                fullBillCode = billCode;
            }

            // Null becomes empty so drawWrappedText can take its length; an empty address takes
            // the single-line path.
            String receiverAddress = StrUtil.nullToEmpty(query.getReceiverAddress());
            boolean longSiteName = false;
            String footerLine = "" + System.currentTimeMillis();
            if(StrUtil.nullToEmpty(query.getScanSite()).length() > 5) {
                longSiteName = true;
            }

            String printTime = "";

            // On any exception the trace is printed and the label still prints. The footer then
            // carries whatever printTime held, possibly "".
            try {
                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // printTime is reused in the version footer drawn at the bottom of the label.
                printTime = sf.format(Long.valueOf(System.currentTimeMillis()));
                String username = PrefsHelper.getString(context, "username");
                String siteAndUser = query.getScanSite() + " " + username;
                if(longSiteName) {
                    ;
                } else {
                    footerLine = siteAndUser + " " + printTime;
                }

            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

            // The page is 550 by 730 dots; every later coordinate is measured from its origin and
            // shifted by the offsets.
            printer.pageSetup(PrinterConstants.LablePaperType.Size_80mm, 550, 730);
            // Reset so each label starts from the top, whatever value the field held before.
            offsetY = 0;

            // Each section's Y is built on the previous one, so changing one constant moves every
            // section below it. With the defaults: header rule 88, receiver 225, sender 340,
            // waybill 483, remark 578, version rule 637, against bottomY 670.
            int xConfirmLineY = tallRowHeight + rowHeight + lineSpacing + padding * 2 + 10;
            int barcodeY = xConfirmLineY + barcodeHeight + smallRowHeight;
            int receiverInfoStart = barcodeY + padding * 3; // 收件信息开始的Y坐标
            int receiverPhoneStart = receiverInfoStart + rowHeight * 4;
            int senderInfoStart =  receiverPhoneStart + lineSpacing * 5;
            int senderInfoEnd = senderInfoStart + rowHeight * 5;
            int waybillInfoStart = senderInfoEnd +  lineSpacing * 6;
            int waybillInfoEnd = waybillInfoStart + tallRowHeight * 2;
            int remarkStart = waybillInfoEnd + padding * 3;
            int contentStart = remarkStart + smallRowHeight * 2;
            int versionLineY = contentStart + padding * 3;

            drawFrame(printer);
            // Header text starts after the width of four wide characters plus padding: 42 + 4 × 35
            // + 15 = 197.
            int idx1 = startX + ("示例快递".length() * wideCharWidth) + padding * 3;

            drawText(printer, idx1, padding + 10, "已验视", 24 ,1);
            drawUnderlinedLabel(printer, idx1 + "已验视".length() * charWidth + padding, padding, "主单", 32, 1);
            drawText(printer, idx1, tallRowHeight + padding +lineSpacing + 10, "寄件网点：" + StrUtil.nullToEmpty(query.getScanSite()),24,0);

            // Placed near the right edge: five characters at charWidth 25 plus a 10-dot margin
            // give x = 530 − 125 − 10 = 395.
            drawText(printer, labelWidth - "第一次打印".length() * charWidth - 10, padding + 10, "第一次打印",24,0
         );

            drawHorizontalRule(printer, xConfirmLineY);

            int barcodeX = 120;

            drawTitle(printer,  smallGap, xConfirmLineY - padding * 2 - 20, "寄件联",1);

            // The barcode and the readable line under it both use the space-free bill code; the
            // text sits 50 dots right of the barcode's left edge.
            String updatebilllabel = billCode.replace(" ","");
            drawBarcode(printer, barcodeX, xConfirmLineY + padding, updatebilllabel, barcodeHeight);
            drawText(printer,  barcodeX + 50, xConfirmLineY + barcodeHeight + padding * 2, updatebilllabel, 24,0
            );

            // Receiver section
            drawHorizontalRule(printer, receiverInfoStart);
            // The vertical rule at x = 35 + 16 = 51 runs from the receiver rule to the frame
            // bottom, separating the one-character section titles from the body; body text then
            // starts 5 dots to its right, at 56.
            int bodyTextX = wideCharWidth + smallGap * 2;
            drawRule(printer, bodyTextX, receiverInfoStart, bodyTextX,bottomY );
            bodyTextX = bodyTextX + padding;
            drawTitle(printer, smallGap, receiverInfoStart + smallRowHeight - padding, "收", 0);

            String receiver = StrUtil.nullToEmpty(query.getReceiverName()).replace(" ", "");
            String receiverPhone = StrUtil.nullToEmpty(query.getReceiverPhone()).replace(" ", "");
            drawText(printer, bodyTextX, receiverInfoStart + lineSpacing,
                    receiver + " " + receiverPhone,24,0);
            String company = StrUtil.nullToEmpty(query.getReceiverCompany());
            // Receiver company is capped at 19 characters, the same as the receiver address wrap
            // width; the sender company below is capped at 10, the sender wrap width.
            if(company.length() > 19){
                company =	company.substring(0,19);
            }
            drawText(printer, bodyTextX, receiverInfoStart + rowHeight + lineSpacing * 2, company,24,0
            );
            // 每次打印收件地址都按19字折行
            lineWrapWidth = 19;
            // The address gets two lines of 19 characters; longer text ends in "**" on the second
            // line.
            drawWrappedText(printer, bodyTextX, receiverInfoStart + rowHeight * 2 + lineSpacing * 3, receiverAddress, 24, 2
            );

            // Sender section
            int tmpW, tmpH, tmpY;
            drawHorizontalRule(printer, senderInfoStart);

            drawTitle(printer, smallGap, senderInfoStart + smallRowHeight - padding, "寄", 0);
            String senderName = StrUtil.nullToEmpty(query.getSenderName()).replace(" ", "");
            String senderPhone = StrUtil.nullToEmpty(query.getSenderPhone()).replace(" ", "");
            drawText(printer, bodyTextX, senderInfoStart + padding, senderName + " " + senderPhone,24,0
            );

            String senderCompany = StrUtil.nullToEmpty(query.getSenderCompany());
            if(senderCompany.length() > 10){
                senderCompany =	senderCompany.substring(0,10);
            }
            drawText(printer, bodyTextX, senderInfoStart + rowHeight + padding * 2, senderCompany,24, 0
            );
            String senderAddress = StrUtil.nullToEmpty(query.getSenderAddress()).replace(" ", "");
            // Sender address wraps at 10 characters over up to 3 lines; at charWidth 25 a full
            // line ends near 56 + 250 = 306, where the totals column starts at 305.
            lineWrapWidth = 10;
            drawWrappedText(printer, bodyTextX, senderInfoStart + rowHeight * 2  + lineSpacing * 3, senderAddress,24,  3
            );
            // Counter and other info
            tmpW = waybillInfoStart - senderInfoStart;
            tmpH = labelWidth - 230;
            tmpY = padding;
            String params = StrUtil.nullToEmpty(query.getCount());
            params = TextUtils.isEmpty(params) ? "" : params + "件";
            String toPayment = StrUtil.nullToEmpty(query.getTopayment());
            String toPaymentText = TextUtils.isEmpty(toPayment) ? "" : toPayment + "元";
            toPayment = StrUtil.nullToEmpty(query.getTransportExpenses());
            String freightText = TextUtils.isEmpty(toPayment) ? "" : toPayment + "元";
            String collectionAmount = StrUtil.nullToEmpty(query.getGoodsPayment());
            // Totals are drawn at x = 305 with align 1, each row 33 dots (rowHeight + smallGap)
            // below the last.
            int timeRegion  = tmpH + tmpY;
            drawText(printer, timeRegion, senderInfoStart + smallGap, "总件数 "+params,24,1);
            drawText(printer, timeRegion, senderInfoStart + rowHeight + smallGap * 2, "到付:"+toPaymentText,24,1);
            drawText(printer, timeRegion, senderInfoStart + rowHeight * 2 + smallGap * 3, "代收货款:"+collectionAmount,24, 1);
            drawText(printer, timeRegion, senderInfoStart + rowHeight * 3 + smallGap * 4, "大写:"+"",24, 1);
            // IL segment from x 300 to 528 along the sender rule, with the 143-dot section height
            // as its last number, spanning the totals column.
            drawLineCommand(printer, tmpH, senderInfoStart, labelWidth - lineThickness, senderInfoStart, tmpW);

            drawHorizontalRule(printer, waybillInfoStart);
            drawTitle(printer, smallGap, waybillInfoStart + padding *2, "运", 0);
            drawTitle(printer, smallGap, waybillInfoStart + tallRowHeight+ padding, "单", 0);


            String settlementWeight = StrUtil.nullToEmpty(query.getSettlementWeight());
            String weightText = TextUtils.isEmpty(settlementWeight) ? "" : settlementWeight + "KG";
            String insuredValue = StrUtil.nullToEmpty(query.getInsuredValue());
            String insuredText = TextUtils.isEmpty(insuredValue) ? "" : insuredValue + "元";

            drawText(printer, bodyTextX,waybillInfoStart+ padding, "重量:" + weightText,24, 0);
            // The first waybill row places weight at x 56, insured value at 240 and freight amount
            // at 380 (530 − 150).
            int payedProfitStart = labelWidth - 150;
            drawText(printer, payedProfitStart,waybillInfoStart+ padding, "金额:" + freightText,24, 0);
            int insuredStart = 240;
            drawText(printer, insuredStart,waybillInfoStart+ padding, "保价:" + insuredText,24, 0);

            drawText(printer, bodyTextX, waybillInfoStart + tallRowHeight+ padding * 2, "回单:" + StrUtil.nullToEmpty(query.getReceipt()),24, 0);
            drawText(printer, insuredStart, waybillInfoStart + tallRowHeight+ padding * 2, "品名:" + StrUtil.nullToEmpty(query.getGoodsName()),24,0
            );

            // Bottom section

            drawHorizontalRule(printer, remarkStart);

            drawTitle(printer, smallGap, remarkStart + padding *2, "备",0);
            drawTitle(printer, smallGap, remarkStart + tallRowHeight+ padding, "注",0);

            // Remarks wrap at 36 characters over two lines starting just below the remark rule.
            this.lineWrapWidth = 36;
            drawWrappedText(printer, bodyTextX, remarkStart + padding, StrUtil.nullToEmpty(query.getRemark()),24,2
            );

            int versionY = versionLineY + padding;
            drawRule(printer, bodyTextX - padding, versionLineY, labelWidth, versionLineY);
            // Footer combines the print_version string resource, the status flag and printTime at
            // size 16, on a rule running from the body column to the right edge.
            String vphone = DdpApplication.getInstance().getResources().getString(R.string.print_version);
            String version = vphone+" "+printStatus+ " " + printTime;
            drawText(printer, bodyTextX, versionY, version,16 ,0);

            printer.print(PrinterConstants.PRotate.Rotate_0,  1);
            LogUtils.i("执行打印OK  思普瑞特");
    }
}

/*
 * Lays out and prints a shipping label on a CPCL label printer from the fields of one LuDanInfo
 * record. printLabel is the entry point: it formats the record's values (status letter, unit
 * suffixes, truncation), sets up the page, derives the y position of every horizontal divider from
 * the layout fields, then draws frame, lines, texts and barcode before calling print. The private
 * helpers add offsetX and offsetY to every coordinate and map a numeric font size to the printer's
 * font enum. drawWrappedText reads the shared field maxCharsPerLine, so printLabel sets it before
 * each wrapped block.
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
import com.lidroid.xutils.util.LogUtils;
import com.printer.sdk.PrinterConstants;
import com.printer.sdk.CpclTextCommand;
import com.printer.sdk.CpclPrinter;

import java.text.SimpleDateFormat;

/**
 * Instance fields are mutable layout state: printLabel overwrites maxCharsPerLine and offsetY on
 * every call, and it is synchronized so two labels printed through the same instance cannot
 * interleave those writes.
 */
public class ExpressLabelPrinter {
    // 布局参数
    private int maxCharsPerLine = 19; // 每行最大字符数
    /**
     * Added by drawWrappedText to the last allowed line when text is cut off; that line first
     * loses its final character, so it ends up one character wider than maxCharsPerLine.
     */
    private String truncateSuffix = "**"; // 截断后缀
    private int secondaryWidth = 530;
    private int pageHeight = 700;      // 页面高度
    private int labelWidth = 530;      // 标签宽度
    /**
     * Bottom edge of the frame and end point of the vertical divider that separates the caption
     * column.
     */
    private int bottomLimit = 670; // 底部边界限制

    /**
     * Every drawing helper adds these offsets to its coordinates, so changing them shifts the
     * whole label; printLabel resets offsetY to 0 but leaves offsetX as it is.
     */
    private int offsetX = 0;      // 水平偏移
    private int offsetY = 0;      // 垂直偏移
    private int padding = 5;      // 内容与边框间距
    private int lineSpacing = 3;  // 多行文本行距
    private int marginLeft = 8;   // 左侧标识文字边距

    private int lineThickness = 2; // 线条粗细
    int rowHeightLarge = 40;      // 大行高
    int rowHeight = 25; // 普通行高
    int rowHeightSmall = 25;      // 小行高
    int  charWidth = 35;	// 中文字符宽度
    int  titleCharWidth = 25; // 标题字符宽度
    int gapSize = 10;
    int barcodeHeight = 100;
    private int leftColumnX = 42; // 左侧标题区的起始X坐标
    private int indentX = 53;

    int baseOffset = 0;

    /**
     * 绘制标签边框
     */
    private void drawFrame(CpclPrinter printer) {
        // Draws the outer box from (0,0) to (530,670) at the default values, with stroke width
        // lineThickness.
        printer.drawBox(lineThickness, 0 + offsetX, 0 + offsetY,
                labelWidth + offsetX, bottomLimit + offsetY);
    }

    /**
     * 绘制水平直线
     * @param y y坐标
     */
    private void drawHorizontalLine(CpclPrinter printer,int y) {
        printer.drawLine(2, 0 + offsetX, y + offsetY,
                labelWidth + offsetX, y + offsetY, true);
    }

    private void drawLine(CpclPrinter printer,int x, int startY, int endX, int endY) {
        printer.drawLine(2, x + offsetX, startY + offsetY,
                endX + offsetX, endY + offsetY, true);
    }

    /**
     * 绘制带样式的文字
     * @param x x坐标
     * @param y y坐标
     * @param text 文字内容
     * @param fontSize 字体大小
     * @param style 样式（0-正常，1-粗体）
     */
    private void drawTextWithSize(CpclPrinter printer,int x, int y, String text, int fontSize, int style) {
        // Size_24 is the fallback for any fontSize that no case below matches.
        PrinterConstants.LableFontSize size = PrinterConstants.LableFontSize.Size_24;
        // These devices have no 32 or 48 font here, so those sizes become bold 24 and the caller's
        // style is overridden; 72 and 96 map to their own sizes.
        if (AppUtil.isSur888OrJlpDevice()){
            switch (fontSize) {
                case 16: size = PrinterConstants.LableFontSize.Size_16;
                    break;
                case 24: size = PrinterConstants.LableFontSize.Size_24;
                    break;
                case 32: size = PrinterConstants.LableFontSize.Size_24; // 以粗体代替放大
                    style=1;
                    break;
                case 48:
                    size = PrinterConstants.LableFontSize.Size_24;  // 以粗体代替放大
                    style=1;
                    break;
                case 72: size = PrinterConstants.LableFontSize.Size_72;
                    break;
                case 96: size = PrinterConstants.LableFontSize.Size_96;
                    break;
            }
        } else {
            // Other printers map only 16, 24 and 32; 48, 72 or 96 fall through and print at 24.
            switch (fontSize) {
                case 16:
                    size = PrinterConstants.LableFontSize.Size_16;
                    break;
                case 24:
                    size = PrinterConstants.LableFontSize.Size_24;
                    break;
                case 32:
                    size = PrinterConstants.LableFontSize.Size_32;
                    break;
            }
        }
        // String concatenation turns a null text into the word null on the label.
        printer.drawText(offsetX + x, offsetY + y, "" + text, size,
                PrinterConstants.PRotate.Rotate_0, style, 0, 0);
    }

    private void drawBarcode(CpclPrinter printer,int x, int y, String content, int height) {
        // Spaces are removed before CODE128 encoding; a null content throws here.
        content=content.replace(" ","");
        printer.drawBarCode(offsetX + x, offsetY + y, content,
                PrinterConstants.PBarcodeType.CODE128, 4, height, PrinterConstants.PRotate.Rotate_0);
    }

    /**
     * 绘制换行文字
     */
    private void drawWrappedText(CpclPrinter printer,int x, int startY, String text,int fontSize, int maxLines) {
        // A null text throws here, which is why printLabel passes values through emptyIfNull.
        int textLen = text.length();
        //1.设置 行间距和起始y坐标
        int row = lineSpacing; //行间距
        // This local shadows the field of the same name; only 16, 24 and 32 pick a layout row
        // height, other sizes keep 25.
        int rowHeight = 25; //默认行高
        switch (fontSize) {
            case 16:  rowHeight = rowHeightSmall;
                break;
            case 24: rowHeight = this.rowHeight;
                break;
            case 32: rowHeight = rowHeightLarge;
                break;
        }
        // Text that fits is drawn at startY itself, while wrapped lines start lineSpacing lower,
        // so short and long text sit 3 dots apart at the default values.
        if (maxCharsPerLine >= textLen) {
            LogUtils.i("addres = " + text);
            drawTextWithSize(printer, x , startY , text, fontSize , 0);
        }else {
            int lineCount = 0;
            // i walks every multiple of maxCharsPerLine; e.g. 45 chars, width 19, maxLines 2: at
            // i=19 chars 0..19 print; at i=38 chars 19..37 print plus the suffix and the method
            // returns, dropping the rest.
            for (int i = 0; i <= textLen; i++) {
                if ( (i %maxCharsPerLine == 0 && i!= 0)  ) {
                    LogUtils.i("addres1 = " + text.substring(maxCharsPerLine*lineCount, i));
                    // Truncation applies only on the last allowed line when characters remain
                    // after i; with 38 chars and width 19, i=38 gives textLen > i false, so chars
                    // 19..38 print in full.
                    boolean addE = (textLen > i) && ((lineCount == maxLines - 1) && ( (textLen - i) > 0));
                    int end = addE ? i - 1 : i;
                    String oneLineTxt = text.substring(maxCharsPerLine * lineCount, end);
                    oneLineTxt = addE ? oneLineTxt+truncateSuffix : oneLineTxt;
                    drawTextWithSize(printer, x , row+ lineCount * rowHeight+ startY, oneLineTxt, fontSize , 0);
                    lineCount++;
                    if (lineCount >= maxLines) {
                        return;
                    }
                    // Handles a tail shorter than one full line right after a line is drawn; e.g.
                    // 30 chars, width 19: after chars 0..19, chars 19..30 go on the second line.
                    if ((textLen - i) < maxCharsPerLine && lineCount < maxLines) {
                        LogUtils.i("addres2 = " + text.substring(i, textLen));
                        // Inside this branch textLen - i is below maxCharsPerLine, so the final
                        // condition is false and the tail is printed without the suffix.
                        addE = (textLen > i) && ((lineCount == maxLines - 1) && ( (textLen - i) > maxCharsPerLine));
                        end = addE ? textLen-1 : textLen;
                        String oneLineTxt2 = text.substring(i, end);
                        oneLineTxt2 = addE ? oneLineTxt2+truncateSuffix : oneLineTxt2;
                        drawTextWithSize(printer, x , row+lineCount * rowHeight + startY, oneLineTxt2, fontSize , 0);
                    }
                }
            }
        }
    }

    /**
     * Sends a raw CPCL IL (inverse line) command; the width argument is the thickness of the band,
     * and objects already drawn under it print inverted.
     */
    public void appendLineCommand(CpclPrinter printer, int x, int startY, int endX, int endY, int width) {
        printer.sendStrToPrinter("IL  " + (offsetX + x) + " " + (offsetY + startY) + " "
                + (offsetX + endX) + " " + (offsetY + endY) + " " + width + " \r\n");
    }

    /**
     * 绘制简单文字
     * @param x x坐标
     * @param y y坐标
     * @param text 文字内容
     */
    public void drawSimpleText(CpclPrinter printer,int x, int y, String text , int style) {
        // These devices take a command built by CpclTextCommand.build. Other printers use Size_32 directly.
        if (AppUtil.isSur888OrJlpDevice()){
            printer.sendStrToPrinter(CpclTextCommand.build(offsetX + x, offsetY + y, text,
                    4, 0, PrinterConstants.PRotate.Rotate_0, style, 0, 0));
        }else {
            printer.drawText(offsetX + x, offsetY + y, text, PrinterConstants.LableFontSize.Size_32,
                    PrinterConstants.PRotate.Rotate_0, style, 0, 0);
        }
    }

    /**
     * Builds the label in fixed top-to-bottom order: header, barcode, receiver, sender with totals
     * column, waybill details, remarks, footer. A null billCode throws at the first contains call.
     */
    public  synchronized void printLabel(CpclPrinter printer,String pieceNo, LuDanInfo info, int position,Context context) {

        String billCode = info.getBillCode();
        info.getDestinationCenter();
        info.getDestination();
        String printStatus = "";

        if (!StrUtil.isEmpty(info.getJsonStatus())) {
            // Status 1 gives Y, 9 gives P, 2 to 7 give N; other numbers or an empty status fall
            // back to N below. Non-numeric status text throws NumberFormatException.
            switch (Integer.valueOf(info.getJsonStatus())) {

                case 1:
                    printStatus= "Y";
                    break;
                case 9:
                    printStatus= "P";
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    printStatus= "N";
                    break;
            }
        }
        if(StrUtil.isEmpty(printStatus)){
            printStatus ="N";
        }

        String count = StrUtil.emptyIfNull(info.getCount());
        if (count.length() == 1) {
            count = "00" + count;
        } else if (count.length() == 2) {
            count = "0" + count;
        }
        String number = "";
        if (billCode.contains("-")) {
            number = billCode.split("-")[1];
        } else {
            number = pieceNo;
        }
        if (number.length() == 1) {
            number = "00" + number;
        } else if (number.length() == 2) {
            number = "0" + number;
        }
        String fullCode = (billCode + number).replace(" ","");

        String receiver = StrUtil.emptyIfNull(info.getReceiverName());
        String receiverPhone = StrUtil.emptyIfNull(info.getReceiverPhone());

        // 收
        String receiverAddress = StrUtil.emptyIfNull(info.getReceiverAddress());
        String companth = StrUtil.emptyIfNull(info.getReceiverCompany());
        // Cut to 19 characters to fit on one line, matching the receiver address wrap width set
        // further down.
        if (companth.length() > 19){
            companth = companth.substring(0, 19);
        }

        String senderPhone = StrUtil.emptyIfNull(info.getSenderPhone());

        // 寄
        String senderCompany = StrUtil.emptyIfNull(info.getSenderCompany());
        // Sender company is cut to 10 characters, the same width used to wrap the sender address.
        if (senderCompany.length()>10){
            senderCompany = senderCompany.substring(0,10);
        }

        String senderName = StrUtil.emptyIfNull(info.getSenderName());
        String senderAddress = StrUtil.emptyIfNull(info.getSenderAddress()).replace(" ","");
        senderName =senderName.replace(" ","");

        String pieceCountText = StrUtil.emptyIfNull(info.getCount());
        // Units are appended only to non-empty values, so a missing field prints as its caption
        // alone.
        if (!TextUtils.isEmpty(pieceCountText)){
           pieceCountText +="件";
        }
        String toPaymentText = StrUtil.emptyIfNull(info.getTopayment());
        if (!TextUtils.isEmpty(toPaymentText)){
            toPaymentText +="元";
        }

        // 代收货款
        String agencyFund = StrUtil.emptyIfNull(info.getGoodsPayment());
        // 重量
        String weight = StrUtil.emptyIfNull(info.getSettlementWeight());
        if (!TextUtils.isEmpty(weight)){
            weight +="KG";
        }

        // 保价
        String insurance = StrUtil.emptyIfNull(info.getInsuredValue());
        if (!TextUtils.isEmpty(insurance)){
            insurance +="元";
        }

        int longSiteName = StrUtil.emptyIfNull(info.getScanSite()).length() > 5 ? 1 : 0;

        String ts = "" + System.currentTimeMillis();
        String shijian = "";
        String scanInfo = "";

        // If anything here throws, shijian stays empty and the footer prints without a time.
        try {
            shijian = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()).toString();
            String username = PrefsHelper.getString(context,"username");
            scanInfo= info.getScanSite() + " " + username;
            if (longSiteName == 0) {
                scanInfo = scanInfo + " " + shijian; //时间
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The page is 550 by 730 dots, slightly larger than the frame drawn at 530 by 670.
        printer.pageSetup(PrinterConstants.LablePaperType.Size_80mm, 550, 730);
        offsetY = 0;
        // With defaults: row1ExLine = 40+25+3+10+10 = 88, row2Line = 88+100+25 = 213, row3Line =
        // 228, row4Line = 228+100+15 = 343, row5Line = 343+125+18 = 486, row6Line = 486+80+15 =
        // 581.
        int row1ExLine = rowHeightLarge + rowHeight + lineSpacing + padding * 2+ 10;

        int row2Line = row1ExLine + barcodeHeight + rowHeightSmall;
        int row3Line = row2Line + padding * 3;
        int row4Line = row3Line + rowHeight * 4  + lineSpacing *5 ;
        int row5Line = row4Line + rowHeight*5  + lineSpacing *6;
        int row6Line = row5Line + rowHeightLarge *2 +padding*3;
        // row7Line = 581+50+15 = 646, leaving 24 dots above bottomLimit for the 16-size footer.
        int row7Line = row6Line + rowHeightSmall*2 + padding *3;

        //- 1. 绘制边框
        drawFrame(printer);

        // 2.绘制第一行客户编号、取件员
        int row1TextX = leftColumnX + "样例物流".length() * charWidth + padding * 3;
        // row1TextX = 42 + 4*35 + 15 = 197, leaving room on the left for a four-character title.
        drawTextWithSize(printer, (row1TextX), padding + 10, "客户编号:", 24, 0);
        String scanMan = info.getScanMan();
        drawTextWithSize(printer, (row1TextX), rowHeightLarge + padding + lineSpacing + 10, "取 件 员：" + ((TextUtils.isEmpty(scanMan)) ? info.getRegisterSite() : scanMan), 24, 0);
        // Right-aligned by estimate: 530 - 5*25 + 5 = 410.
        drawTextWithSize(printer, labelWidth - "第一次打印".length() *titleCharWidth + 5, padding + 10, "第一次打印", 24, 0);

        // 3.绘制第二行 收件客户联 + 条形码
        drawHorizontalLine(printer, row1ExLine);

        // Caption sits above the first divider at y = 88 - 10 - 20 = 58, in bold.
        drawSimpleText(printer,(marginLeft), row1ExLine - padding *2 - 20, "收件客户联", 1);

        billCode = billCode.replace(" ", "");

        drawBarcode(printer,180, row1ExLine +  padding, billCode, barcodeHeight); // 条形码
        drawTextWithSize(printer, (230), row1ExLine + barcodeHeight + padding*2, billCode, 24, 0);

        // 4. 绘制收件人信息
        drawHorizontalLine(printer, row3Line);
        // splitX = 16 + 35 = 51: one wide character between two margins, forming the caption
        // column down to bottomLimit.
        int splitX = marginLeft *2 + charWidth;
        drawLine(printer,splitX,row3Line, splitX, bottomLimit);

        int  marginLeft2 = splitX + padding;
        drawSimpleText(printer, (marginLeft), rowHeightSmall + row3Line - padding, "收", 0);
        receiver = receiver.replace(" ", "");
        receiverPhone = receiverPhone.replace(" ", "");
        drawTextWithSize(printer,(marginLeft2),  row3Line + lineSpacing, receiver +" "+ receiverPhone, 24 , 0);
        drawTextWithSize(printer, (marginLeft2), row3Line + rowHeight + lineSpacing*2, companth, 24, 0);
        // maxCharsPerLine is shared, so it is set before every drawWrappedText call; here up to 2
        // lines of 19 characters.
        this.maxCharsPerLine =19;
        drawWrappedText(printer, (marginLeft2), row3Line + rowHeight*2 + lineSpacing*3, receiverAddress, 24, 2);

        // 5. 绘制寄件人信息
        drawHorizontalLine(printer, row4Line);
        drawSimpleText(printer, (marginLeft), rowHeightSmall+row4Line - padding, "寄", 0);
        senderName = senderName.replace(" ","");
        senderPhone = senderPhone.replace(" ","");
        drawTextWithSize(printer,(marginLeft2), row4Line + padding, senderName + " " + senderPhone, 24, 0);
        drawTextWithSize(printer, (marginLeft2), row4Line + rowHeight + padding*2, senderCompany, 24, 0);
        this.maxCharsPerLine =10;
        // Sender address wraps at 10 characters over up to 3 lines, leaving the right side free
        // for the totals column.
        drawWrappedText(printer, (marginLeft2), row4Line + rowHeight*2 + padding*3, senderAddress, 24, 3);

        int  padding80 = row5Line - row4Line; //竖线的长度
        // paddingX = 310 starts the totals column 220 dots from the right edge.
        int  paddingX= labelWidth-220;
        int paddingJJS = padding;

        drawTextWithSize(printer,(paddingX + paddingJJS ), row4Line + marginLeft , "总件数 " + pieceCountText, 24, 1);
        drawTextWithSize(printer,(paddingX + paddingJJS ), rowHeight + row4Line + marginLeft *2 , "到付:" + toPaymentText, 24, 1);
        drawTextWithSize(printer,(paddingX + paddingJJS ), rowHeight*2 + row4Line + marginLeft *3 , "代收货款:" + agencyFund, 24, 1);
        drawTextWithSize(printer,(paddingX + paddingJJS ), rowHeight*3 + row4Line + marginLeft*4  , "大写:", 24, 1);

        // Issued after the four totals texts so the band from row4Line down 143 dots to row5Line,
        // between x 310 and 528, covers and inverts them.
        appendLineCommand(printer,paddingX,row4Line,labelWidth - lineThickness,row4Line,padding80);

        // 6. 绘制运单信息
        drawHorizontalLine(printer, row5Line);

        drawSimpleText(printer,(marginLeft), row5Line + padding*2, "运", 0);
        drawSimpleText(printer, (marginLeft), row5Line + rowHeightLarge+ padding, "单", 0);

        drawTextWithSize(printer,(marginLeft2), row5Line + padding, "重量:" + weight, 24, 0);
        drawTextWithSize(printer, (marginLeft2), row5Line + rowHeightLarge+ padding*2, "保价:" +insurance, 24, 0);

        drawTextWithSize(printer, (260), row5Line +  padding, "回单:" + StrUtil.emptyIfNull(info.getReceipt()), 24, 0);
        drawSimpleText(printer,labelWidth -70, row5Line + padding, StrUtil.emptyIfNull(info.getDispatchMode()), 0);

        drawTextWithSize(printer, (260), row5Line + rowHeightLarge+ padding*2, "品名:" + StrUtil.emptyIfNull(info.getGoodsName()), 24, 0);

        //- 7. 绘制备注
        drawHorizontalLine(printer, row6Line );
        drawSimpleText(printer,(marginLeft), row6Line + padding*2, "备", 0);
        drawSimpleText(printer,(marginLeft), row6Line + rowHeightLarge+padding, "注", 0);

       this.maxCharsPerLine =36;
        // Remarks span the full width, so 36 characters per line over up to 2 lines.
        drawWrappedText(printer, (marginLeft2), row6Line + padding, StrUtil.emptyIfNull(info.getRemark()), 24, 2);

        // 底部版本号、状态、时间
        drawLine(printer,marginLeft2 - padding,row7Line, labelWidth,row7Line);

        String companyStr = DdpApplication.getInstance().getResources().getString(R.string.print_version);
        // Footer text: print_version resource, status letter Y, P or N, and the print time.
        drawTextWithSize(printer, (marginLeft2), row7Line + padding, companyStr +" "+ printStatus +" "+ shijian  , 16, 0);
        drawTextWithSize(printer, (labelWidth - 55), row7Line + padding, "已验视", 16, 1);

        // Sends the assembled page; nothing prints before this call.
        printer.print(PrinterConstants.PRotate.Rotate_0, 1); //打印
        LogUtils.i("执行打印OK  "+ "思普瑞特");
    }

}

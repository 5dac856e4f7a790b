/*
 * Lays out and prints one shipping label on a CPCL Bluetooth label printer. printLabel is the
 * entry point: it derives the bill code, status mark and timestamp from a LuDanInfo, sets up the
 * page, computes the y positions of the horizontal rules, then draws the frame, text blocks,
 * barcode and dividers before issuing print. Every drawing helper adds the shared OFFSET_X and
 * OFFSET_Y to its coordinates, and printLabel resets OFFSET_Y first. AppUtil.isSur888OrJlpDevice
 * decides how font sizes and magnification are sent, so the same layout renders differently on
 * those devices.
 */
package cn.com.elmelor.kdy.task.bluetooth;

import android.content.Context;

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
 * 蓝牙标签面单打印
 */
public class LabelPrinter {

    // ============ 面单格式常量 ============
    private int CHARS_PER_LINE = 15;
    /**
     * Appended by truncate and drawWrappedText, so a shortened string can end up two characters
     * longer than its limit.
     */
    private String ELLIPSIS = "**";
    private int BASE_WIDTH = 530;  // 基准打印宽度
    private int LABEL_HEIGHT = 700; // 基准标签高度
    /**
     * The frame, every horizontal rule and the right-aligned texts all measure against this width.
     */
    private int PRINT_WIDTH = 530;  // 默认打印宽度
    private int PRINT_HEIGHT = 660; // 默认打印高度
    /**
     * Added to every coordinate by the helpers below, so changing these shifts the whole label.
     */
    private int OFFSET_X = 0;       // 默认X偏移量
    private int OFFSET_Y = 0;       // 默认Y偏移量

    // ============ 间距常量（额外间距） ============
    private int GAP = 5;           // 内容间距
    private int T_GAP = 3;       // 顶部间距
    private int H_GAP = 8;         // 横线/区域间距
    private int LINE_WIDTH = 2; // 线条宽度
    /**
     * Vertical metrics in dots used when stacking rows; LINE_HEIGHT_24 is also the step between
     * wrapped address lines.
     */
    int ROW_HEIGHT = 50;
    int LINE_HEIGHT_32 = 40;
    int LINE_HEIGHT_24 = 25;
    int LINE_HEIGHT_16 = 25;

    int TOP_SPACE = 45;

    int CHAR_WIDTH_24 = 35;
    int CHAR_WIDTH_16 = 25;
    int SPACE = 10;

    int CODE_HEIGHT = 130;

    /**
     * Left margin reserved before the title text; printLabel adds it to the width of four 24-size
     * characters to place the inspection mark.
     */
    private int QUAN_TITLE_WIDTH = 42;

    private int ORG_NAME_WIDTH = 53;

    int startX = 0;


    /**
     * 截断字符串，超出限定长度添加省略号
     * @param text 原字符串
     * @param maxLength 最大长度
     * @return 截断后的字符串
     */
    private String truncate(String text, int maxLength) {
        text = StrUtil.emptyIfNull(text);
        // Example: an 8-character receiver name with maxLength 6 keeps its first 6 characters and
        // gains "**", 8 characters in total.
        if (text.length() > maxLength) {
            return text.substring(0, maxLength) + ELLIPSIS;
        }
        return text;
    }

    private void drawFrame(CpclPrinter printer) {
        // 画边框
        printer.drawBox(LINE_WIDTH, OFFSET_X + 0, 0 + OFFSET_Y, OFFSET_X + PRINT_WIDTH, PRINT_HEIGHT + OFFSET_Y);
    }
    // ── 边框/矩形 ─────────────────────────────────────────────

    /**
     * 画线段，坐标加上偏移量
     */
    private void drawBox(CpclPrinter printer, int x0, int y0, int x1, int y1) {
        final int LW = 2;
        // Despite the name this draws a single line with a fixed width of 2; printLabel uses it
        // for the vertical divider between the receive/send marks and their text.
        printer.drawLine(LW, OFFSET_X + x0, OFFSET_Y + y0, OFFSET_X + x1, OFFSET_Y + y1, true);
    }

    // ── 字体 ──────────────────────────────────────────────────
    private void drawTextLine(CpclPrinter printer, int x, int y, String text, int fontSize, int bold) {
        PrinterConstants.LableFontSize lableFontSize = PrinterConstants.LableFontSize.Size_24;
        // On these devices sizes 48 and 32 are sent as bold size 24, overriding the caller's bold
        // flag; any size not listed falls back to size 24 on either path.
        if (AppUtil.isSur888OrJlpDevice()) {
            if (fontSize == 48) {//48号字改用24号bold字
                lableFontSize = PrinterConstants.LableFontSize.Size_24;
                bold = 1;
            } else if (fontSize == 72) {
                lableFontSize = PrinterConstants.LableFontSize.Size_72;
            } else if (fontSize == 96) {
                lableFontSize = PrinterConstants.LableFontSize.Size_96;
            } else if (fontSize == 32) {//32号字改用24号bold字
                lableFontSize = PrinterConstants.LableFontSize.Size_24;
                bold = 1;
            } else if (fontSize == 24) {
                lableFontSize = PrinterConstants.LableFontSize.Size_24;
            } else if (fontSize == 16) {
                lableFontSize = PrinterConstants.LableFontSize.Size_16;
            }
        } else if (fontSize == 32) {
            lableFontSize = PrinterConstants.LableFontSize.Size_32;
        } else if (fontSize == 24) {
            lableFontSize = PrinterConstants.LableFontSize.Size_24;
        } else if (fontSize == 16) {
            lableFontSize = PrinterConstants.LableFontSize.Size_16;
        }

        // String concatenation turns a null text into the literal "null".
        printer.drawText(OFFSET_X + x, OFFSET_Y + y, "" + text, lableFontSize, PrinterConstants.PRotate.Rotate_0, bold, 0, 0);
    }

    private void drawScaledText(CpclPrinter printer, int x, int y, String text, int fontSize, int bold, int scaleNum) {
        // Magnification is reset to 0 right after drawing so later text is not printed enlarged;
        // on other devices fontSize and scaleNum are ignored and size 48 is used directly.
        if (AppUtil.isSur888OrJlpDevice()) {
            setMagnification(printer, scaleNum);
            drawTextLine(printer, x, y, text, fontSize, bold);
            setMagnification(printer, 0);
        } else {
            printer.drawText(OFFSET_X + x, OFFSET_Y + y, text, PrinterConstants.LableFontSize.Size_48, PrinterConstants.PRotate.Rotate_0, bold, 0, 0);
        }

    }

    // ── 横线 ──────────────────────────────────────────────────
    private void drawHorizontalLine(CpclPrinter printer, int y) {
        // Spans the full print width from x 0, so it meets both sides of the frame.
        printer.drawLine(LINE_WIDTH, OFFSET_X + 0, OFFSET_Y + y, OFFSET_X + PRINT_WIDTH, OFFSET_Y + y, true);
    }

    // ── 条码 ──────────────────────────────────────────────────
    private void drawBarcode(CpclPrinter printer, int x, int y, String content, int barcodeHeight) {
        // Spaces are stripped so the CODE128 content matches the bill code printed beneath it.
        printer.drawBarCode(OFFSET_X + x, OFFSET_Y + y, content.replace(" ", ""), PrinterConstants.PBarcodeType.CODE128, 4, barcodeHeight, PrinterConstants.PRotate.Rotate_0);
    }

    // ── 自适应换行文本 ────────────────────────────────────────
    private void drawWrappedText(CpclPrinter printer, int startX, int startY, String text, int fontSize, int maxLines) {
        int length = text.length();
        // Multi-line output is pushed down by T_GAP; the single-line case below is drawn without
        // this offset.
        int py = T_GAP;
        int lineHeight = 25;
        switch (fontSize) {
            case 16:
                lineHeight = LINE_HEIGHT_16;
                break;
            case 24:
                lineHeight = LINE_HEIGHT_24;
                break;
            case 32:
                lineHeight = LINE_HEIGHT_32;
                break;
        }
        if (CHARS_PER_LINE >= length) {
            // 文本能放一行
            LogUtils.i("addres = " + text);
            drawTextLine(printer, startX, startY, text, fontSize, 0);
        } else {
            // 文本需要多行显示
            int lastStart = 0;
            // A line is emitted each time i reaches a multiple of CHARS_PER_LINE, and a shorter
            // tail is emitted right after. Example with 15 per line and 3 lines: 40 characters
            // give 0–15, 15–30 and tail 30–40; 50 characters give 0–15, 15–30, then 30–44 plus
            // "**" before the loop breaks.
            for (int i = 0; i <= length; i++) {
                if ((i % CHARS_PER_LINE == 0) && (i != 0)) {
                    LogUtils.i("addres1 = " + text.substring(CHARS_PER_LINE * lastStart, i));
                    boolean needEllipsis = length > i && lastStart == maxLines - 1 && length - i > 0;//判断是否需要末尾正常显示或者显示省略号
                    String str = text.substring(CHARS_PER_LINE * lastStart, needEllipsis ? i - 1 : i);
                    if (needEllipsis) {
                        str += ELLIPSIS;
                    }
                    drawTextLine(printer, startX, startY + (lineHeight * lastStart) + py, str, fontSize, 0);
                    lastStart++;
                    if (lastStart >= maxLines) break;
                    if ((length - i) < CHARS_PER_LINE && lastStart < maxLines) {
                        LogUtils.i("addres2 = " + text.substring(i, length));
                        // The tail is drawn whole unless it would not fit the last allowed line.
                        needEllipsis = length > i && lastStart == maxLines - 1 && length - i > CHARS_PER_LINE;//判断是否需要末尾正常显示或者显示省略号，需要考虑当前行最多可放字数
                        String str2 = text.substring(i, needEllipsis ? length - 1 : length);
                        if (needEllipsis) {
                            str2 += ELLIPSIS;
                        }
                        drawTextLine(printer, startX, startY + (lineHeight * lastStart) + py, str2, fontSize, 0);
                    }
                }
            }
        }
    }

    /**
     * 设置字体放大倍数
     *
     * @param magnification 0 正常，1 SETMAG 1 1，2 SETMAG 2 2
     */
    public void setMagnification(CpclPrinter btPrinter, int magnification) {
        // Any value other than 1 or 2 sends "SETMAG 0 0", so 0 restores normal size.
        String command = "SETMAG 0 0";
        switch (magnification) {
            case 1:
                command = "SETMAG 1 1";
                break;
            case 2:
                command = "SETMAG 2 2";
                break;
            default:

                break;
        }

        // The CRLF ends the raw CPCL command line.
        btPrinter.sendStrToPrinter(command+ "\r\n");
    }

    /**
     * 画文本
     * @param scaleNum 放大倍数
     */
    public void drawText(CpclPrinter printer, int x, int y, String text, int scaleNum) {
        // On these devices the text goes out as a raw command with scaleNum as its scale;
        // elsewhere scaleNum is passed where drawTextLine passes its bold flag.
        if(AppUtil. isSur888OrJlpDevice()){
            printer.sendStrToPrinter(
                    CpclTextCommand.build( OFFSET_X + x, OFFSET_Y + y, text, 4, 0, PrinterConstants.PRotate.Rotate_0,  scaleNum, 0, 0)
            );
        }else {
            printer.drawText(OFFSET_X + x, OFFSET_Y + y, text, PrinterConstants.LableFontSize.Size_32, PrinterConstants.PRotate.Rotate_0, scaleNum, 0, 0);
        }

    }

    /**
     * 打印面单
     *
     * @param pieceNo     子单号
     * @param lbData  面单数据
     */
    public synchronized void printLabel(CpclPrinter printer,
                                        String pieceNo, LuDanInfo lbData, int lbPrintNum, Context context) {

        // 单号
        String serialNumber = lbData.getBillCode();
        lbData.getDestinationCenter();
        // 目的网点
        String destinationCode = StrUtil.emptyIfNull(lbData.getCarCode());
        String destinationName = lbData.getDestination();
        // 状态标记 Y/P/N，印在版本信息行
        String printStatus = "";
        // Status 1 prints Y, 9 prints P, 2 through 7 print N; empty or unlisted values fall
        // through to N below. A non-numeric status makes Integer.valueOf throw
        // NumberFormatException out of this method.
        if (!StrUtil.isEmpty(lbData.getJsonStatus())) {
            switch (Integer.valueOf(lbData.getJsonStatus())) {
                case 1:
                    printStatus = "Y";
                    break;
                case 9:
                    printStatus = "P";
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    printStatus = "N";
                    break;
            }
        }
        if (StrUtil.isEmpty(printStatus )) {
            printStatus = "N";
        }
        // 总件数
        String partNumber = lbData.getCount();

        // 子运单号
        String billCode = "";
        SimpleDateFormat df = null;
        // The suffix is the part after the first dash, yet the whole serial, dash included, is
        // still prefixed below; example "AB-12" gives suffix "12" and bill code "AB-12012".
        if (serialNumber.contains("-")){
            billCode = serialNumber.split("-")[1];
        }else {
            billCode = pieceNo;
        }
        // Suffixes are zero-padded to three digits. Example: serial "123" with piece number "7"
        // becomes "123007". Suffixes of three or more digits are appended unchanged.
        if (billCode.length() == 1) {
            String strPrefix1 = "00";
            billCode = strPrefix1 + billCode;
            billCode = serialNumber + billCode;
        } else if (billCode.length() == 2) {
            String strPrefix1 = "0";
            billCode = strPrefix1 + billCode;
            billCode = serialNumber + billCode;
        } else {
            billCode = serialNumber + billCode;
        }
        // Spaces are removed once here, so the barcode and its text line read the same value.
        billCode = billCode.replace(" ", "");
        // 收件地址
        String address = StrUtil.emptyIfNull(lbData.getReceiverAddress());

        int longSiteFlag = -1;
        // A null scan site counts as short. When the site is longer than 5 characters, the time is
        // left out of scanInfo.
        if (StrUtil.emptyIfNull(lbData.getScanSite()).length() > 5) {
            longSiteFlag = 5;
        }


        String packet_id = "" + System.currentTimeMillis();

        // 创建扫描信息
        String scanInfo = "";
        String time = "";
        try {
            df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The time is formatted before the preference lookup, so if that lookup throws, the
            // footer still gets a timestamp; only a failure in formatting leaves it empty.
            time = df.format(System.currentTimeMillis());
            String username = PrefsHelper.getString(context, "username");
            scanInfo = lbData.getScanSite()+  " " + username;
            if (longSiteFlag != -1) {
            } else {
                scanInfo = scanInfo + " " + time;
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Reset on every call because the helpers add it to all y coordinates; synchronized keeps
        // concurrent calls on one instance from sharing a half-built page.
        OFFSET_Y = 0;
        // Both branches pick the 80 mm paper; the page must be set up before any drawing command
        // is sent.
        printer.pageSetup(!AppUtil.isSur888OrJlpDevice() ?PrinterConstants.LablePaperType.Size_80mm :PrinterConstants.LablePaperType.Size_80mm,550,730);

        // 1、计算画线位置

        // 第一条横线：标题区之下
        int y1 = LINE_HEIGHT_32 + LINE_HEIGHT_24 + T_GAP + GAP * 2 +  10;
        // 第二条横线：目的网点两行之下
        int y3 = y1 + 2 * ROW_HEIGHT + 3 * GAP;
        // 第三条横线：条码之下
        int y4 = y3 + 3* GAP + CODE_HEIGHT + LINE_HEIGHT_24;
        // 第四条横线：收件信息之下
        int y5 = y4 + 3* GAP + 5 * LINE_HEIGHT_24;
        // 第五条横线：寄件信息之下
        int y7 = y5 + 3 * H_GAP + 2 * LINE_HEIGHT_24;
        // 版本信息线：单号行之下
        int y9 = y7 + LINE_HEIGHT_32 + GAP;


        // 2、画线和文字

        // 绘制标题行
        drawFrame(printer);
        // With the current constants this is 42 + 4 × 35 + 15 = 197, and the next step moves to
        // 197 + 3 × 25 + 5 = 277 for the "子单" text.
        int leftPoint = QUAN_TITLE_WIDTH + "示例物流".length() * CHAR_WIDTH_24 + 3 * GAP ;
        drawTextLine(printer, leftPoint, GAP + 10, "已验视", 24, 1);
        leftPoint = leftPoint + "已验视".length() * CHAR_WIDTH_16 + GAP;
        drawText(printer, leftPoint, GAP, "子单", 1);
        // Subtracting the same width again returns x to 197, so the sending site lines up under
        // the inspection mark at y 58.
        drawTextLine(printer, leftPoint - "已验视".length() * CHAR_WIDTH_16 - GAP, LINE_HEIGHT_32 + GAP + T_GAP + 10, "寄件网点:"
                + StrUtil.emptyIfNull(lbData.getScanSite()), 24, 0);

        // Right-aligned: 530 − 5 × 25 − 10 = 395.
        drawTextLine(printer, PRINT_WIDTH - "第一次打印".length() * CHAR_WIDTH_16 -  SPACE ,
                GAP + 10, "第一次打印", 24, 0);


        // 第一条横线
        drawHorizontalLine(printer, y1);
        String destCodePre = "";
        String codeTemp = "";
        // Only a three-part code such as "A-B-C" is split: "A-B" goes before the destination
        // center and "C" before the destination name; any other shape leaves the prefix empty and
        // prints the whole code on the second row.
        String[] piStr = destinationCode.split("-");
        if (piStr.length == 3) {
            destCodePre = piStr[0] + "-" + piStr[1];
            codeTemp = piStr[2];
            destinationCode = codeTemp;
        }

        // 目的中心与目的网点分两行显示
        drawScaledText(printer, 120, y1 + GAP,
                destCodePre + StrUtil.emptyIfNull(lbData.getDestinationCenter()), 24, 1, 2);
        // Both rows use magnification 2; with y1 = 88 they sit at y 93 and 148, above the rule at
        // y3 = 203.
        drawScaledText(printer, 100, y1 + GAP * 2 + ROW_HEIGHT,
                (destinationCode) + destinationName, 24, 1, 2);


        // 第二条横线
        drawHorizontalLine(printer, y3);
        String code = billCode.replace(" ", "");
        // With y3 = 203 the barcode occupies y 211 to 341, and the readable bill code is drawn at
        // y 341, above the rule at y4 = 373.
        drawBarcode(printer, 120, y3 +  H_GAP, code, CODE_HEIGHT);
        drawText(printer, 120 + 20, y3 +  CODE_HEIGHT+ H_GAP, billCode, 0);


        // 第三条横线
        drawHorizontalLine(printer, y4);
        // 收/寄标签与信息区之间的竖线
        int boxLeftX = CHAR_WIDTH_16 + 2 * H_GAP;
        // Runs from y4 = 373 to y7 = 587, so one divider separates both the receiver and sender
        // blocks; textX is 41 + 5 = 46.
        drawBox(printer, boxLeftX, y4, boxLeftX, y7);
        int textX = boxLeftX + GAP;
        drawTextLine(printer, H_GAP, y4 + LINE_HEIGHT_16 - GAP, "收", 24, 0);

        // 收件人信息和地址
        String name = truncate(lbData.getReceiverName(), 6);
        // Name and phone are joined with no separator; the name alone is capped at 6 characters
        // plus the ellipsis.
        drawTextLine(printer, textX, y4 + GAP, name + StrUtil.emptyIfNull(lbData.getReceiverPhone()), 24, 0);
        String receiverCompany = StrUtil.emptyIfNull(StrUtil.emptyIfNull(lbData.getReceiverCompany()));
        // Cut to 19 characters without an ellipsis, unlike names.
        if(receiverCompany.length() > 19){
            receiverCompany = receiverCompany.substring(0, 19);
        }
        drawTextLine(printer, textX, y4 + LINE_HEIGHT_24 + 2 * GAP, receiverCompany, 24, 0);
        // 地址自适应换行
        drawWrappedText(printer, textX, y4 + LINE_HEIGHT_24 * 2 + 2 * GAP, address, 24, 3);
        // Shares the first address row at x 450; size 32 becomes bold 24 on the special devices.
        drawTextLine(printer, PRINT_WIDTH - 80, y4 + LINE_HEIGHT_24 * 2 + 2 * GAP, lbData.getDispatchMode(), 32, 1);


        String rejName = StrUtil.emptyIfNull(lbData.getSenderName()).replace(" ", "");
        String rejTel = StrUtil.emptyIfNull(lbData.getSenderPhone()).replace(" ", "");
        // 第四条横线
        drawHorizontalLine(printer, y5);
        drawTextLine(printer, H_GAP, y5 + LINE_HEIGHT_16 - GAP, "寄", 24, 0);
        // Adding a char to a String inserts a plain space between sender name and phone.
        drawTextLine(printer, textX, y5 + GAP , rejName + ' ' + rejTel, 24, 0);

        String compay = StrUtil.emptyIfNull(lbData.getSenderCompany());
        if(compay.length() > 19){
            compay = compay.substring(0, 19);
        }
        // The doubled plus is unary, so this is y5 + 35 = 548.
        drawTextLine(printer, textX,  y5 + LINE_HEIGHT_24 + +2 * GAP , compay, 24, 0);

        // 第五条横线：主单号与件数
        drawHorizontalLine(printer, y7);
        drawText(printer, GAP, y7 + H_GAP, "主单号:" + serialNumber.replace(" ", ""), 0);
        // Piece position and total count are printed right of center at x 330, on the same row as
        // the master number (y 595).
        drawText(printer, PRINT_WIDTH - 200,
                y7 + H_GAP,"第"+pieceNo + "/" + partNumber + "件", 0);

        // 版本信息线
        drawHorizontalLine(printer, y9);
        // The version text comes from the application singleton's resources, not from the context
        // passed in.
        String versionStr = DdpApplication.getInstance().getResources().getString(R.string.print_version);
        // Footer at y 637 combines version, status mark and the time taken earlier, still inside
        // the 660-dot frame.
        drawTextLine(printer, textX, y9 + GAP, versionStr + "  " + printStatus + "  " + time, 16, 0);

        // Print is sent last, after all drawing commands for the page have been queued.
        printer.print(
                PrinterConstants.PRotate.Rotate_0,
                1
        );

        LogUtils.i("执行打印OK  思普瑞特");
    }

}

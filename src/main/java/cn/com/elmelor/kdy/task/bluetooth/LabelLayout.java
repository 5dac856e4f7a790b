/*
 * Builds and prints one CPCL shipping label for a waybill record on an 80 mm page. printLabel
 * reads and formats the record's fields and works out the y positions of the section dividers from
 * the row-height fields. It then draws through the private helpers, which add originX and originY
 * to every coordinate and choose a font size for the device family, and ends by calling print. The
 * instance fields are shared layout state: printLabel resets originY and rewrites lineSpacing on
 * each call, and it is synchronized, so calls on one instance run one at a time.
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

public class LabelLayout {

    private int lineSpacing = 19;
    /**
     * Appended by truncate and drawWrappedText whenever text is cut short.
     */
    private String ellipsis = "**";

    /**
     * Page size in dots passed to pageSetup; printLabel adds 30 to the height, giving 730.
     */
    private int paperWidth = 560;
    private int paperHeight = 700;
    /**
     * Far corner of the outer frame; rightEdge is also where every full-width divider ends, and
     * bottomEdge is where the vertical dividers stop and the footer sits.
     */
    private int rightEdge = 545;
    private int bottomEdge = 670;
    /**
     * Added by every helper to each coordinate, so changing these shifts the whole label.
     */
    private int originX = 0;
    private int originY = 0;

    private int padding = 5;
    private int addressGap = 3;
    private int smallGap = 8;

    private int lineWidth = 2;

    /**
     * Row heights used to stack the section dividers in printLabel; drawWrappedText also picks its
     * line height from the small, medium or large value.
     */
    int rowHeight = 45;
    int largeRowHeight = 40;
    int mediumRowHeight = 25;
    int smallRowHeight = 25;
    int tallRowHeight = 45;

    /**
     * Estimated dot width per character, used to place text just after a known string.
     */
    int titleCharWidth = 35;
    int labelCharWidth = 22;

    int sectionGap = 10;

    int barcodeHeight = 70;

    private int headerX = 42;
    private int bodyX = 53;
    int extraOffset = 0;

    // ===================== 文本处理 =====================

    private String truncate(String text, int maxLen) {
        // Null becomes empty; anything longer than maxLen keeps its first maxLen characters plus
        // the ellipsis, e.g. maxLen 6 and "ABCDEFGH" gives "ABCDEF**".
        String s = StrUtil.emptyIfNull(text);
        return s.length() > maxLen ? s.substring(0, maxLen) + ellipsis : s;
    }

    // ===================== 绘图基础 =====================

    private void drawFrame(CpclPrinter p) {
        p.drawBox(lineWidth, 0 + originX, 0 + originY, rightEdge + originX, bottomEdge + originY);
    }

    private void drawRect(CpclPrinter p, int x1, int y1, int x2, int y2) {
        // Draws one 2-dot segment between the two points; callers pass equal x values for vertical
        // dividers and equal y values for horizontal ones.
        p.drawLine(2, x1 + originX, y1 + originY, x2 + originX, y2 + originY, true);
    }

    private void drawHLine(CpclPrinter p, int y) {
        p.drawLine(2, 0 + originX, y + originY, rightEdge + originX, y + originY, true);
    }

    private void drawBarcode(CpclPrinter p, int x, int y, String code, int height) {
        // Spaces are removed before encoding as Code 128, with a fixed width argument of 2 and no
        // rotation.
        p.drawBarCode(x + originX, y + originY, code.replace(" ", ""),
                PrinterConstants.PBarcodeType.CODE128, 2, height, PrinterConstants.PRotate.Rotate_0);
    }

    // ===================== 文本绘制 =====================

    private void drawText(CpclPrinter p, int x, int y, String str, int size, int bold) {
        // Any size not matched below falls back to the 24 font.
        PrinterConstants.LableFontSize fs = PrinterConstants.LableFontSize.Size_24;

        // On devices where AppUtil.isSur888OrJlpDevice() is true, sizes 32 and 48 fall back to the
        // 24 font forced to bold, while 72 and 96 map directly; on other devices only 16, 24 and
        // 32 are recognised, so 48 prints at 24.
        if (AppUtil.isSur888OrJlpDevice()) {
            switch (size) {
                case 16: fs = PrinterConstants.LableFontSize.Size_16; break;
                case 24: fs = PrinterConstants.LableFontSize.Size_24; break;
                case 32: fs = PrinterConstants.LableFontSize.Size_24; bold = 1; break;
                case 48: fs = PrinterConstants.LableFontSize.Size_24; bold = 1; break;
                case 72: fs = PrinterConstants.LableFontSize.Size_72; break;
                case 96: fs = PrinterConstants.LableFontSize.Size_96; break;
            }
        } else {
            switch (size) {
                case 16: fs = PrinterConstants.LableFontSize.Size_16; break;
                case 24: fs = PrinterConstants.LableFontSize.Size_24; break;
                case 32: fs = PrinterConstants.LableFontSize.Size_32; break;
            }
        }

        // Concatenating with "" turns a null string into the text "null" instead of passing null
        // on.
        p.drawText(x + originX, y + originY, str + "",
                fs, PrinterConstants.PRotate.Rotate_0, bold, 0, 0);
    }

    public void drawLargeText(CpclPrinter p, int x, int y, String str, int bold) {
        if (AppUtil.isSur888OrJlpDevice()) {
            // On those devices the text goes out as a raw CPCL text command built with font number
            // 4; other devices use the library's 32 font.
            p.sendStrToPrinter(CpclTextCommand.build(x + originX, y + originY, str, 4, 0, PrinterConstants.PRotate.Rotate_0, bold, 0, 0));
        } else {
            p.drawText(x + originX, y + originY, str,
                    PrinterConstants.LableFontSize.Size_32, PrinterConstants.PRotate.Rotate_0, bold, 0, 0);
        }
    }

    private void drawScaledText(CpclPrinter p, int x, int y, String str, int size, int bold, int mag) {
        if (AppUtil.isSur888OrJlpDevice()) {
            // Magnification is reset to 0 right after drawing, so later text is not enlarged;
            // other devices ignore size and mag and always use the 48 font.
            setMagnification(p, mag);
            drawText(p, x, y, str, size, bold);
            setMagnification(p, 0);
        } else {
            p.drawText(x + originX, y + originY, str,
                    PrinterConstants.LableFontSize.Size_48, PrinterConstants.PRotate.Rotate_0, bold, 0, 0);
        }
    }

    // ===================== 自动换行 =====================

    private void drawWrappedText(CpclPrinter p, int x, int y, String text, int size, int maxLine) {
        // Text is cut into chunks of 12 characters regardless of font size.
        int charWidth = 12;
        int lineH;

        // Line height follows the font size: 16 uses smallRowHeight, 24 mediumRowHeight, 32
        // largeRowHeight, anything else 25.
        switch (size) {
            case 16: lineH = smallRowHeight; break;
            case 24: lineH = mediumRowHeight; break;
            case 32: lineH = largeRowHeight; break;
            default: lineH = 25; break;
        }

        String s = text;
        int len = s.length();

        // Text of 12 characters or fewer is drawn in one call at y itself, without the addressGap
        // offset used by the wrapped lines.
        if (charWidth >= len) {
            LogUtils.i("addres = " + s);
            drawText(p, x, y, s, size, 0);
            return;
        }

        int line = 0;
        // At each multiple of 12 the chunk just passed is drawn on its own line; e.g. 30
        // characters with maxLine 3 draw characters 0-11, 12-23, then the 6-character tail as line
        // three through the inner branch.
        for (int i = 0; i <= len; i++) {
            if (i % charWidth == 0 && i != 0) {

                int s1 = line * charWidth;
                LogUtils.i("addres1 = " + s.substring(s1, i));

                // On the last allowed line, if text remains past i, one character is dropped and
                // the ellipsis added; e.g. 40 characters with maxLine 3 make line three characters
                // 24-34 plus "**", and the last 5 are not printed.
                boolean more = len > i && line == maxLine - 1 && len - i > 0;
                String sub = s.substring(s1, more ? i - 1 : i);
                drawText(p, x, line * lineH + y + addressGap, more ? sub + ellipsis : sub, size, 0);
                line++;

                // When fewer than 12 characters remain, the tail is drawn at once on the next
                // line, since no further multiple of 12 will be reached.
                if (line < maxLine && len - i < charWidth) {
                    LogUtils.i("addres2 = " + s.substring(i, len));

                    more = len > i && line == maxLine - 1 && len - i > charWidth;
                    sub = s.substring(i, more ? len - 1 : len);
                    if (more) sub += ellipsis;

                    drawText(p, x, line * lineH + y + addressGap, sub, size, 0);
                }

                // Stops once maxLine lines are drawn, so the loop never draws past the allowed
                // block.
                if (line >= maxLine) return;
            }
        }
    }

    // ===================== 指令 =====================

    public void setMagnification(CpclPrinter p, int mag) {
        String c = "SETMAG 0 0";
        // Only 1 and 2 are recognised; any other value sends the reset command with factor 0. Each
        // command ends with CRLF.
        if (mag == 1) c = "SETMAG 1 1";
        if (mag == 2) c = "SETMAG 2 2";
        p.sendStrToPrinter(c + "\r\n");
    }

    public void drawLineCommand(CpclPrinter p, int x1, int y1, int x2, int y2, int w) {
        // Raw CPCL IL command built by hand, so the origin is added here; w is the last value
        // sent.
        String c = "IL  " + (x1 + originX) + " " + (y1 + originY) + " "
                + (x2 + originX) + " " + (y2 + originY) + " " + w + " \r\n";
        p.sendStrToPrinter(c);
    }

    // ===================== 下划线文字 =====================

    public void drawUnderlinedText(CpclPrinter p, int x, int y, String text, int fontSize, int bold) {

        // Per-character width estimate and IL thickness: font 24 keeps 35 and 40, font 32 not bold
        // uses 30 and 35, font 32 bold keeps 35 and 40, and any other size uses 25 with thickness
        // 40.
        int charWidth = 35;
        // Local variable that shadows the lineWidth field (2), so the IL thickness comes from the
        // switch, not from the field.
        int lineWidth = 40;

        switch (fontSize) {
            case 24:
                break;

            case 32:
                if (bold != 1) {
                    charWidth = 30;
                    lineWidth = 35;
                }
                break;

            default:
                charWidth = 25;
                break;
        }

        // E.g. "主单" at font 32 bold is 2 × 35 = 70 dots wide.
        int textW = charWidth * text.length() + 0;

        // The text is always drawn bold through drawLargeText, whatever fontSize and bold were
        // passed; these only steer the width estimate.
        drawLargeText(p, x, y, text + "", 1);

        // The command starts 2 dots above y and 5 dots left of x and runs textW dots past x.
        int lineY = 0 + y + originY - 2;
        int lineX1 = x + originX - 5;
        int lineX2 = x + originX + textW;

        String cmd = "IL  " + lineX1 + " " + lineY + " " + lineX2 + " " + lineY + " " + lineWidth + " \r\n";
        p.sendStrToPrinter(cmd);
    }

    // ===================== 面单 =====================

    public synchronized void printLabel(CpclPrinter p, String pieceNo, LuDanInfo d,
                                        int labelType, Context context) {

        // billCode must not be null, since contains and replace are called on it below.
        String billCode = d.getBillCode();
        String billCodeQ;
        String billCodePrefix = billCode;
        d.getDestinationCenter();
        String st = d.getCarCode();
        st = StrUtil.emptyIfNull(st);

        String dest = d.getDestination();
        dest = StrUtil.emptyIfNull(dest);

        // Status 1 gives "Y", 2 to 7 give "N", 9 gives "P"; any other number, or an empty status,
        // ends as "N". A non-numeric status makes Integer.valueOf throw NumberFormatException out
        // of printLabel.
        String jsonStatus = "";
        if (!StrUtil.isEmpty(d.getJsonStatus())) {
            switch (Integer.valueOf(d.getJsonStatus())) {
                case 1: jsonStatus = "Y"; break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7: jsonStatus = "N"; break;
                case 9: jsonStatus = "P"; break;
            }
        }
        if (StrUtil.isEmpty(jsonStatus)) jsonStatus = "N";

        String subNumber;
        String count = StrUtil.emptyIfNull(d.getCount());
        if (count.length() == 1) {
            subNumber = "00" + count;
        } else if (count.length() == 2) {
            subNumber = "0" + count;
        }

        // The piece suffix is the text after the first dash, or pieceNo when there is no dash,
        // padded to three digits; e.g. billCode "123456" and pieceNo "7" give "007" and
        // billCodePrefix "123456007". Suffixes of three or more characters are appended unchanged.
        if (billCode.contains("-")) {
            billCodeQ = billCode.split("-")[1];
        } else {
            billCodeQ = pieceNo;
        }

        if (billCodeQ.length() == 1) {
            billCodeQ = "00" + billCodeQ;
            billCodePrefix += billCodeQ;
        } else if (billCodeQ.length() == 2) {
            billCodeQ = "0" + billCodeQ;
            billCodePrefix += billCodeQ;
        } else {
            billCodePrefix += billCodeQ;
        }

        String qrContent = billCodePrefix.replace(" ", "");
        String receiverArea = StrUtil.emptyIfNull(d.getReceiverAddress());

        String scanSite = StrUtil.emptyIfNull(d.getScanSite());
        boolean longSiteName = scanSite.length() > 5;

        String qrCodeData = "" + System.currentTimeMillis();

        // scanTime is the current time and is printed in the footer; it stays empty if anything in
        // this block throws.
        String scanTime = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            scanTime = sdf.format(Long.valueOf(System.currentTimeMillis()));
            String userName = PrefsHelper.getString(context, "username");
            String centerName = d.getScanSite() + " " + userName;
            if (!longSiteName) {
                centerName = centerName + " " + scanTime;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        // originY is reset here, so a value left by earlier code does not shift this label.
        p.pageSetup(PrinterConstants.LablePaperType.Size_80mm, paperWidth, paperHeight + 30);
        originY = 0;

        // With the default fields the dividers fall at 88, 193, 303, 443, 523 and 588 dots, inside
        // a frame that ends at 670.
        int line1Y = largeRowHeight + mediumRowHeight + addressGap + padding * 2 + 10;
        int decodeLabelY = rowHeight + rowHeight + padding * 3 + line1Y;
        int line2Y = barcodeHeight + padding * 3 + decodeLabelY + mediumRowHeight;
        int line3Y = 5 * mediumRowHeight + padding * 3 + line2Y;
        int line4Y = 2 * mediumRowHeight + smallRowHeight + line3Y + padding;
        int line5Y = 2 * mediumRowHeight + padding * 3 + line4Y;

        drawFrame(p);

        // Places the seal text past the four-character title string: 42 + 4 × 35 + 15 = 197; the
        // next call puts the underlined text at 197 + 66 + 20 = 283.
        int sealXpos = headerX + "示例快运".length() * titleCharWidth + padding * 3;
        drawText(p, sealXpos, padding + 10, "已验视", 24, 1);
        drawUnderlinedText(p, sealXpos + labelCharWidth * "已验视".length() + padding + 15, padding * 2, "主单", 32, 1);
        drawText(p, sealXpos, largeRowHeight + padding + addressGap + 10,
                "寄件网点:" + StrUtil.emptyIfNull(d.getScanSite()), 24, 0);
        // Right-aligned from the estimated width: 545 − 5 × 22 − 10 = 425.
        drawText(p, rightEdge - labelCharWidth * "第一次打印".length() - 10,
                padding + 10, "第一次打印", 24, 0);
        drawHLine(p, line1Y);

        drawLargeText(p, smallGap, line1Y - padding * 2 - 20, "派件联", 1);

        // A car code with exactly three dash-separated parts is split: "A-B-C" puts "A-B" before
        // the destination center and "C" before the destination; any other shape puts the whole
        // code before the destination.
        String versionCode2 = "";
        String st2 = st;
        String[] parts = st.split("-");
        if (parts.length == 3) {
            versionCode2 = parts[0] + "-" + parts[1];
            st2 = parts[2];
        }

        // Magnification 2 applies only on devices that use SETMAG; the others print these two
        // lines at the 48 font.
        drawScaledText(p, 53 + 67, line1Y + padding,
                versionCode2 + StrUtil.emptyIfNull(d.getDestinationCenter()),
                24, 1, 2);
        drawScaledText(p, 80, line1Y + rowHeight + padding * 2,
                st2 + dest, 24, 1, 2);

        drawHLine(p, decodeLabelY);

        // The bill code, without spaces, sits at x 120 with its readable text at x 170, y 193 + 70
        // + 10 = 273.
        String fmtCode = billCode.replace(" ", "");
        drawBarcode(p, 53 + 67, decodeLabelY + padding, fmtCode, barcodeHeight);
        drawText(p, 53 + 67 + 50, decodeLabelY + barcodeHeight + padding * 2,
                fmtCode, 24, 0);
        drawText(p, rightEdge - 100, decodeLabelY + mediumRowHeight, "已验视", 24, 1);
        drawText(p, rightEdge - 100, decodeLabelY + 2 * mediumRowHeight + 10,
                StrUtil.emptyIfNull(d.getDispatchMode()), 32, 1);

        drawHLine(p, line2Y);

        // Left gutter for the one-character section labels: the labels go at x 5, the vertical
        // divider at 35, and the section text starts at 40.
        int receiverX = padding;
        int dividerX = receiverX + mediumRowHeight + padding;
        drawRect(p, dividerX, line2Y, dividerX, bottomEdge);

        int receiverTextX = dividerX + padding;
        drawText(p, receiverX, line2Y + smallRowHeight - padding, "收", 24, 0);
        // The receiver name is cut to 6 characters plus "**" before the phone is appended.
        drawText(p, receiverTextX, line2Y + padding,
                truncate(d.getReceiverName(), 6) + StrUtil.emptyIfNull(d.getReceiverPhone()),
                24, 0);
        String receiverCompany = StrUtil.emptyIfNull(d.getReceiverCompany());
        // Companies longer than 19 characters are cut without an ellipsis.
        if (receiverCompany.length() > 19)
            receiverCompany = receiverCompany.substring(0, 19);
        drawText(p, receiverTextX, line2Y + mediumRowHeight + padding * 2,
                receiverCompany, 24, 0);

        lineSpacing = 11;
        // The receiver address gets at most 3 wrapped lines of 12 characters.
        drawWrappedText(p, receiverTextX,
                line2Y + mediumRowHeight * 2 + padding * 2,
                receiverArea, 24, 3);

        String senderName = StrUtil.emptyIfNull(d.getSenderName());
        senderName = senderName.replace(" ", "");
        String senderPhone = StrUtil.emptyIfNull(d.getSenderPhone());
        senderPhone = senderPhone.replace(" ", "");
        drawText(p, receiverX, line3Y + smallRowHeight - padding, "寄", 24, 0);
        drawText(p, receiverTextX, line3Y + padding,
                senderName + " " + senderPhone, 24, 0);

        String senderCompany = StrUtil.emptyIfNull(d.getSenderCompany());
        if (senderCompany.length() > 19)
            senderCompany = senderCompany.substring(0, 19);
        drawText(p, receiverTextX, line3Y + mediumRowHeight + padding * 2,
                senderCompany, 24, 0);

        // rightStart is 315, so the sender divider runs only from x 0 to 315 and leaves the totals
        // column to its right.
        int rightStart = rightEdge - 230;
        drawRect(p, 0, line3Y, rightStart, line3Y);

        // A height, not a y position: 443 − 303 = 140, used as the IL width further down.
        int leftBlockBottom = line3Y - line2Y;
        // Integer division makes this 2.
        int subX = padding / 2;
        int smallSep = smallGap;
        String pieceCountText = "";
        String pieceCount = d.getCount();
        pieceCount = StrUtil.emptyIfNull(pieceCount);
        if (!TextUtils.isEmpty(pieceCount))
            pieceCountText = pieceCount + "件";

        String toPaymentText = d.getTopayment();
        toPaymentText = StrUtil.emptyIfNull(toPaymentText);
        if (!TextUtils.isEmpty(toPaymentText))
            toPaymentText = toPaymentText + "元";

        String collectionAmount = d.getGoodsPayment();
        collectionAmount = StrUtil.emptyIfNull(collectionAmount);

        String mainCode = "";

        // The four total rows land at y 311, 344, 377 and 410, all inside the 303–443 block.
        drawText(p, rightStart + subX, line2Y + smallSep, "总件数 " + pieceCountText, 24, 1);
        drawText(p, rightStart + subX, line2Y + mediumRowHeight + smallSep * 2,
                "到付:" + toPaymentText, 24, 1);
        drawText(p, rightStart + subX, line2Y + mediumRowHeight * 2 + smallSep * 3,
                "代收货款:" + collectionAmount, 24, 1);
        drawText(p, rightStart + subX, line2Y + mediumRowHeight * 3 + smallSep * 4,
                "大写:" + mainCode, 24, 1);

        // IL runs from (315, 303) to (543, 303) with the receiver section's height, 140, as its
        // width.
        drawLineCommand(p, rightStart, line2Y,
                rightEdge - lineWidth, line2Y, leftBlockBottom);

        drawHLine(p, line4Y);

        drawText(p, receiverX, line4Y + padding, "运", 24, 0);
        drawText(p, receiverX, line4Y + mediumRowHeight + smallGap + padding, "单", 24, 0);

        String weightData = "";
        String weightDataVal = d.getSettlementWeight();
        weightDataVal = StrUtil.emptyIfNull(weightDataVal);
        if (!TextUtils.isEmpty(weightDataVal))
            weightData = weightData + weightDataVal;

        String insuredValue = "";
        String insuredValueVal = d.getInsuredValue();
        insuredValueVal = StrUtil.emptyIfNull(insuredValueVal);
        if (!TextUtils.isEmpty(insuredValueVal))
            insuredValue = insuredValue + insuredValueVal;

        drawText(p, receiverTextX, line4Y + padding, "重量:" + weightData, 24, 0);
        drawText(p, receiverTextX, line4Y + mediumRowHeight + padding * 2,
                "保价:" + insuredValue, 24, 0);

        String receipt = d.getReceipt();
        receipt = StrUtil.emptyIfNull(receipt);

        String goodName = d.getGoodsName();
        goodName = StrUtil.emptyIfNull(goodName);

        // Second column at x 40 + 125 = 165.
        drawText(p, receiverTextX + 125, line4Y + padding,
                "回单:" + receipt, 24, 0);
        drawText(p, receiverTextX + 125, line4Y + mediumRowHeight + padding * 2,
                "品名:" + goodName, 24, 0);

        drawHLine(p, line5Y);
        drawText(p, smallGap, line5Y + smallGap * 2, "备", 24, 0);
        drawText(p, smallGap, line5Y + largeRowHeight + padding, "注", 24, 0);

        lineSpacing = 18;
        String remark = d.getRemark();
        remark = StrUtil.emptyIfNull(remark);
        // The remark gets at most 2 wrapped lines.
        drawWrappedText(p, receiverTextX, line5Y + padding, remark, 24, 2);

        String version = DdpApplication.getInstance().getResources().getString(R.string.print_version);
        // The footer line (version resource, status letter and scan time) sits at 670 − 25 = 645
        // in the 16 font.
        drawText(p, receiverTextX, bottomEdge - smallRowHeight,
                version + " " + jsonStatus + " " + scanTime, 16, 0);

        // Divider at x 345 from line4Y down to the frame bottom; the two sign-off labels start 5
        // dots to its right.
        int innerW = rightEdge - 200;
        int labelTextX = innerW + padding;
        drawRect(p, innerW, line4Y, innerW, bottomEdge);

        drawLargeText(p, labelTextX, line4Y + smallRowHeight, "派签:", 0);
        drawLargeText(p, labelTextX, line5Y + smallRowHeight, "收签:", 0);

        // Ends the page built above and sends it to print.
        p.print(PrinterConstants.PRotate.Rotate_0, 1);

        LogUtils.i("执行打印OK" + "  " + "思普瑞特");
    }

}

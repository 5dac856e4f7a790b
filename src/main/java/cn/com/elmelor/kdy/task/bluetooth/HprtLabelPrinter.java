/*
 * Lays out and prints one shipping label through the static HPRT printer helper. printLabel first
 * derives display strings from the order: product type, status letter, zero-padded piece numbers,
 * barcode text and a footer line. Then, inside one try, it opens the page, issues text, barcode,
 * box and separator commands, and submits the page with Form and Print. The small draw helpers
 * each wrap one SDK call and log their own exceptions, so a failed element does not stop the rest
 * of the label.
 */
package cn.com.elmelor.kdy.task.bluetooth;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import HPRTAndroidSDKA300.HPRTPrinterHelper;

import android.content.Context;

import cn.com.elmelor.kdy.db.LuDanInfo;
import cn.com.elmelor.kdy.utils.StrUtil;

import com.melnodex.lib.util.PrefsHelper;
import com.lidroid.xutils.util.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 汉印打印机的标签布局
 */
public class HprtLabelPrinter {

	/**
	 * Wrap width for the address, which gets at most two lines of this many characters.
	 */
	private int maxCharsPerLine = 18;
	private int marginX = 5;
	private int lineGap = 20;
	private int columnX = 26;
	private int topOffset = 10;
	private int bottomOffset = 35;
	/**
	 * Appended wherever text is cut short, by truncate and by the wrapped address.
	 */
	private String maskSuffix = "**";

	/**
	 * Coordinates are turned into strings for the SDK; the exception is logged rather than
	 * rethrown, so the remaining elements of the label are still drawn.
	 */
	private void drawLine(int startX, int startY, int endX, int endY){
		try {
			HPRTPrinterHelper.Line(startX+"", startY+"", endX+"", endY+"", 2+"");
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
	private void drawText(int x, int y, String text) {
		try {
			HPRTPrinterHelper.Text(HPRTPrinterHelper.TEXT, "24", "0", x+"", y+"", text);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
	/**
	 * Unlike drawText, lets the caller pick the size argument; it is called with 12 for the
	 * destinations and 1 for the short marks.
	 */
	private void drawTextCpcl(int x, int y, String text,int fontSize) {
		try {
			HPRTPrinterHelper.PrintTextCPCL(HPRTPrinterHelper.TEXT, 24, x+"", y+"", text,fontSize, false, 0);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Text of up to 18 characters prints on one row at y+10. Longer text gets two rows. With 30
	 * characters, chars 0–17 print at y+10 and chars 18–29 at y+45. With 40 characters, chars 0–17
	 * print at y+10 and chars 18–35 plus "**" at y+35.
	 */
	private void drawWrappedText(String text, int y) {
		// 超过一行时最多打印两行，多余部分以 ** 标记
		int length = text.length();
		if (maxCharsPerLine >= length) {
			LogUtils.i("addres = " + text);
			drawText(marginX, y + topOffset, text);
		} else {
			int line = 0;
			// Only i at nonzero multiples of maxCharsPerLine does work; the loop breaks after the
			// second full chunk.
			for (int i = 0; i <= length; i++) {
				if (i % maxCharsPerLine != 0 || i == 0) {
					continue;
				}
				LogUtils.i("addres1 = " + text.substring(maxCharsPerLine * line, i));
				String sub = text.substring(maxCharsPerLine * line, i);
				if (length > i && line == 1) {
					if (length-i > 0) {
						sub = sub + maskSuffix;
					}
				}
				drawText(marginX, line * 25 + y + topOffset, sub);

				line++;
				if (line > 1) {
					break;
				}
				// 最后一行
				if (length - i < maxCharsPerLine && line < 2) {
					LogUtils.i("addres2 = " + text.substring(i, length));
					String sub1 = text.substring(i, length);
					if (length > i && line == 1) {
						if (length-i > maxCharsPerLine) {
							sub1 = sub1 + maskSuffix;
						}
					}
					drawText(marginX, line * 25 + y + topOffset + 10,sub1);
				}
			}
		}
	}

	/**
	 * Null becomes empty. Longer text keeps len characters plus "**", so an 8-character name with
	 * len 6 prints as 6 characters and "**".
	 */
	private String truncate(String str, int len) {
		str = StrUtil.emptyIfNull(str);
		if(str.length() > len){
			return (str.substring(0, len) + maskSuffix);
		} else 
			return str;
	}
	
	/**
	 * Prints the given text as a Code 128 barcode at (x, y) with fixed SDK settings.
	 */
	private void drawBarcode(int x, int y, String text) {
		try {
			HPRTPrinterHelper.Barcode(HPRTPrinterHelper.BARCODE, HPRTPrinterHelper.code128, 2+"", 1+"", 150+"", x+"", y+"",
					false, 24+"", 0+"",5+ "", text);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * The paddedPieceNo argument is always overwritten. A bad status, null count or null scan site
	 * throws before the try below and reaches the caller.
	 */
	public synchronized void printLabel(String subcode, String paddedPieceNo,
			LuDanInfo order, Context ctx) {
		// Synchronized because the dispatcher holds one instance of this class and each print call
		// queues on its own executor; the lock keeps two labels' helper commands from
		// interleaving.
		String typeStr = order.getProductType();
		// Only two type strings reach the layout: "经济普货", or "定日达" for everything else.
		if(!"经济普货".equals(typeStr)){
			typeStr = "定日达";
		}
		String orderId = order.getBillCode();

		String destinationCenter = order.getDestinationCenter();
		String destinationSite = order.getDestination();

        String state = "";
        if(!StrUtil.isEmpty(order.getJsonStatus())){
            // Status codes map as 1 to Y, 9 to P and 2–6 to N; a non-numeric status throws
            // NumberFormatException here.
            switch (Integer.valueOf(order.getJsonStatus())){
                case 1:
                    state = "Y";
                    break;
                case 2:
                    state = "N";
                    break;
                case 9:
                    state = "P";
                    break;
                case 3:
                    state = "N";
                    break;
                case 4:
                    state = "N";
                    break;
                case 5:
                    state = "N";
                    break;
                case 6:
                    state = "N";
                    break;
            }
        }
		// Empty status and unmapped codes both fall back to N.
		if (StrUtil.isEmpty(state))
			state = "N";
		// Pads to three digits: "5" becomes "005" and "12" becomes "012"; longer or empty counts
		// are kept as they are.
		String pieceCount = StrUtil.emptyIfNull(order.getCount());
		if (pieceCount.length() == 1)
			pieceCount = "00" + pieceCount;
		else if (pieceCount.length() == 2)
			pieceCount = "0" + pieceCount;

		// Takes the piece number after the first dash of the bill code, or else the given subcode.
		// It is padded to three digits and appended after a space. For "123-4" this gives "123-4
		// 004", and the barcode, with spaces removed, encodes "123-4004".
		if(orderId.contains("-")){
			paddedPieceNo = orderId.split("-")[1];
		}else{
			paddedPieceNo = subcode;
		}

		if(paddedPieceNo.length() == 1){
			paddedPieceNo = "00" + paddedPieceNo;
			orderId = orderId + " "+ paddedPieceNo;
		}else if(paddedPieceNo.length() == 2){
			paddedPieceNo = "0" + paddedPieceNo;
			orderId = orderId + " "+ paddedPieceNo;
		}else{
			orderId = orderId + " "+ paddedPieceNo;
		}

		String address = StrUtil.emptyIfNull(order.getReceiverAddress());

		boolean longSiteName = false;
		// A scan site longer than 5 characters moves the time onto its own footer row.
		if(StrUtil.emptyIfNull(order.getScanSite()).length() > 5)
			longSiteName = true;
		String date = StrUtil.emptyIfNull(order.getOptTime());
		String depAndOp = "";
		String timeStr = "";
		// If the time does not parse, depAndOp and timeStr stay empty, so the footer shows only
		// the version and state.
		try {
			Date orderDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
			timeStr = new SimpleDateFormat("MM-dd HH:mm").format(orderDate);
			String username = PrefsHelper.getString(ctx, "username");
			depAndOp = order.getScanSite() + " " + username;
			if(!longSiteName)
				depAndOp += " " + timeStr;
		} catch (ParseException e) {
			ThrowableExtension.printStackTrace(e);
		}

		int bottom = bottomOffset;

		try {
			// Must come before any drawing so that the commands below belong to this page.
			HPRTPrinterHelper.printAreaSize("15", "200", "200", 780 + "", "1");
			// 边框
			HPRTPrinterHelper.Box("0", 85 + "", 550 + "", 780 + "", "2");
			int sizeMin = 190;
			// Because of the earlier mapping this gives x=160, size 12 for "经济普货" and x=190, size
			// 15 for "定日达".
			if(typeStr.length() > 3) {
				sizeMin = 160;
			}
			// 产品类型，如经济普货
			HPRTPrinterHelper.PrintTextCPCL(HPRTPrinterHelper.TEXT, 24, sizeMin + "", 30 + "", typeStr,("定日达".equals(typeStr))?15:12, false, 0);

			LogUtils.i("打印  经过这里");
			drawTextCpcl(marginX, topOffset + 70 + 10, destinationCenter, 12);
			drawTextCpcl(marginX, 130 + 15, destinationSite, 12);

			drawText(marginX, topOffset + 195, "收件人:"+ truncate(order.getReceiverName(), 6));
			drawText(270, 195+topOffset, "收件电话:" + StrUtil.emptyIfNull(order.getReceiverPhone()));

			drawText(marginX, topOffset + 235, "到付金额:" + order.getTopayment());
			drawText(270, topOffset +235,
					"代收金额:" + order.getGoodsPayment());

			drawWrappedText(address, 275+ 0);

			drawTextCpcl(470, topOffset + 275 + 15, order.getDispatchMode(), 1);
			// 条形码
			drawBarcode(80, 365, orderId.replace(" ", ""));
			drawText(marginX + 30, topOffset + 520, orderId);
			drawText(270, topOffset + 520, "件数:" + paddedPieceNo + "/" + pieceCount);

			drawText(marginX, 560 + topOffset, "寄件人:" + truncate(order.getSenderName(), 6));
			drawText(270, 560+topOffset, "回单号:" + StrUtil.emptyIfNull(order.getReceipt()));

			drawText(marginX, 600 + topOffset, "寄件电话:" + StrUtil.emptyIfNull(order.getSenderPhone()));
			drawText(270, 600+topOffset, "客户单号:");

			drawText(marginX, 640 + topOffset, "货品名称:" + truncate(order.getGoodsName(), 5));
			drawText(270, 640+topOffset, "包装类型:" + truncate(order.getPackType(), 5));

			drawText(marginX, 680 + topOffset, "寄件公司:" + truncate(order.getSenderCompany(), 13));
			drawTextCpcl(450, 680 + topOffset, "已验视", 1);

			// 扫描网点名较长时，时间另起一行打印
			if (longSiteName) {
				drawText(marginX, 720+topOffset-5, "版本B17090109");
				drawTextCpcl(170, 720+topOffset-5, state, 1);
				drawText(190, 720+topOffset-5, depAndOp);
				drawText(410, 720+topOffset+30-5, timeStr);
			} else {
				drawText(marginX, 720+topOffset+5-5, "版本B17090109");
				drawTextCpcl(170, 720+topOffset+5-5, state, 1);
				drawText(190, 720+topOffset+5-5, depAndOp);
			}
			
			// 分隔线
			drawLine(0, 130+topOffset, 550, 130+topOffset);
			drawLine(0, 195, 550, 195);
			drawLine(0, 235, 550, 235);
			drawLine(0, 275, 550, 275);

			drawLine(0, 360, 550, 360);
			drawLine(0, 520, 550, 520);

			drawLine(0, 560, 550, 560);

			drawLine(0, 600, 550, 600);

			drawLine(0, 640, 550, 640);
			drawLine(0, 680, 550, 680);
			drawLine(0, 720, 550, 720);

			// 提交打印
			HPRTPrinterHelper.Form();
			HPRTPrinterHelper.Print();
			
			LogUtils.i("执行打印OK  汉印");
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

}

/*
 * Draws one electronic waybill label as CPCL commands and prints it on a label printer.
 * printWaybill reads the fields of a LuDanInfo and sets an 80 mm page. It computes the top of each
 * section from the spacing fields, then draws the frame, rules, labels, barcode and wrapped
 * addresses through the private helpers, which add mOffX and mOffY to every coordinate.
 * addressLineChars is shared state: printWaybill overwrites it before each drawWrappedText call,
 * and the last value stays set afterwards. printWaybill is synchronized, so two calls on one
 * instance cannot mix their field changes.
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
 * 	电子面单协议打印
 */
public class WaybillPrinter {

    /**
     * Number of characters per row in drawWrappedText; printWaybill sets it to 19, 10 or 36 just
     * before each wrapped block.
     */
    private  int addressLineChars = 19;
	/**
	 * Appended to the last allowed row of drawWrappedText in place of its final character when
	 * text is cut off.
	 */
	private   String ellipsis = "**";
	private   int mWidth = 530;
	private   int mHeight = 700;
	/**
	 * Right edge of the frame; horizontal rules and the check line end here, and right-aligned
	 * text is measured back from it.
	 */
	private   int mRight = 530;
	/**
	 * Bottom edge of the frame; the vertical divider beside the section labels runs down to it.
	 */
	private   int mBottom = 670;
	/**
	 * Added to every x and y by the drawing helpers, so changing them moves the whole label;
	 * printWaybill resets mOffY to 0 on each call.
	 */
	private   int mOffX = 0;
	private   int mOffY = 0;
	private   int DIV = 5;
	private   int TEXT_OFFSET = 3;
	/**
	 * Left margin for the single-character section labels and the barcode-area caption.
	 */
	private   int leftX = 8;
	/**
	 * Passed as the first argument of every drawBox and drawLine call.
	 */
	private   int lineThickness = 2;
	/**
	 * Row height used for size-32 text and in the section-height arithmetic.
	 */
	int TH = 40;
	int ROW_SPACING = 25;
	int TEXT_HEIGHT = 25;
	/**
	 * Width allowed per character of the column of section labels and of the header text.
	 */
	int SINGLE_WIDTH = 35;
	int SMALL_WIDTH = 25;
	int DOUBLE_DIGIT = 10;
	/**
	 * Height of the main barcode, also used to leave room for it in the layout.
	 */
	int TEXT_BARCODE =100;
	private int nameOffset = 42;
	private int phoneOffset = 53;
	int pageIndex = 0;

    /**
     * The frame spans (0,0) to (530,670), shifted by the offsets, with lineThickness passed first.
     */
    private void drawFrame(CpclPrinter port) {
        int line_start0 = lineThickness;
        int line_start_width = mOffX + 0;
        int line_start_height = mOffY + 0;
        int line_stop_width = mOffX + mRight;
        int line_stop_height = mOffY + mBottom;
        port.drawBox(line_start0, line_start_width, line_start_height, line_stop_width, line_stop_height);
    }

    /**
     * Draws a rule across the full frame width, from x 0 to mRight, at height y.
     */
    private void drawHorizontalRule(CpclPrinter port, int y) {
            /* LEFTMOST */
        int x = 0;

            /* RIGHTMOST */
        int rightMost = mRight;

		/* DRAW HORIZONTAL */
        int start = lineThickness;
        int left = mOffX + x;
        int top = mOffY + y;
        int right = mOffX + rightMost;
        int bottom = mOffY + y;
        boolean bTrue = true;
        port.drawLine(start, left, top, right, bottom, bTrue);
    }

    private void drawLine(CpclPrinter port, int x, int y, int xBase, int yBase) {

            /* DRAW LINE */
        int start = lineThickness;
        int left = mOffX + x;
        int top = mOffY + y;
        int right = mOffX + xBase;
        int bottom = mOffY + yBase;
        boolean bTrue = true;
        port.drawLine(start, left, top, right, bottom, bTrue);
    }

    /**
     * Maps a requested point size to a supported font. On legacy printers, sizes 48 and 32 both
     * fall back to Size_24 and are forced bold, while 72 and 96 are kept. Other printers only
     * support 32, 24 and 16. Any unlisted size stays Size_24.
     */
    private void drawSizedText(CpclPrinter port, int x, int y, String data, int textSize, int isBold) {

        PrinterConstants.LableFontSize lableFontSize = PrinterConstants.LableFontSize.Size_24;
        if (AppUtil.isLegacyPrinter()) {
            switch (textSize) {
                case 48:
                case 32:

                    lableFontSize = PrinterConstants.LableFontSize.Size_24;
                    isBold = 1;
                    break;
                case 72:

                    lableFontSize = PrinterConstants.LableFontSize.Size_72;
                    break;
                case 96:

                    lableFontSize = PrinterConstants.LableFontSize.Size_96;
                    break;
                case 24:

                    lableFontSize = PrinterConstants.LableFontSize.Size_24;
                    break;

                case 16:

                    lableFontSize = PrinterConstants.LableFontSize.Size_16;
                    break;

                default:
                    break;
            }
        } else {
            switch (textSize) {
                case 32:

                    lableFontSize = PrinterConstants.LableFontSize.Size_32;
                    break;
                case 24:

                    lableFontSize = PrinterConstants.LableFontSize.Size_24;
                    break;

                case 16:

                    lableFontSize = PrinterConstants.LableFontSize.Size_16;
                    break;

                default:
                    break;
            }
        }
        // Concatenating with "" means a null data is printed as the text "null".
        port.drawText(mOffX + x, mOffY + y, "" + data, lableFontSize, PrinterConstants.PRotate.Rotate_0, isBold, 0, 0);
    }

    /**
     * Encodes data as CODE128 after removing spaces; data must not be null, because replace is
     * called on it.
     */
    private void drawBarcode(CpclPrinter port, int x, int y, String data, int barcodeHeight2) {
        port.drawBarCode(mOffX + x, mOffY + y, data.replace(" ", ""), PrinterConstants.PBarcodeType.CODE128, 4, barcodeHeight2, PrinterConstants.PRotate.Rotate_0);
    }

    /**
     * Draws data in chunks of addressLineChars characters, at most lines rows, one lineHeight
     * apart. Text that fits in one chunk is drawn as a single row. When text remains after the
     * last allowed row, that row drops its last character and ends with ellipsis. Example with 10
     * per row and 2 rows: 35 characters draw as 0–9, then 10–18 plus "**". With 10 per row and 3
     * rows, 25 characters draw as 0–9, 10–19, 20–24.
     */
    private void drawWrappedText(CpclPrinter port, int x, int y, String data, int textSize, int lines) {
        int size = data.length();
        int i;
        int index = 0;
        int lineHeight;
        // Size 16 and 24 rows are 25 dots apart and size 32 rows are 40 (TH); any other size gets
        // 25.
        switch (textSize) {
            case 16:
                lineHeight = TEXT_HEIGHT;
                break;
            case 24:
                lineHeight = ROW_SPACING;
                break;
            case 32:
                lineHeight = TH;
                break;
            default:
                lineHeight = 25;
                break;
        }
        // Short text is drawn once at y with no TEXT_OFFSET, so a single row sits 3 dots higher
        // than the first of several rows.
        if(addressLineChars >= size){
            LogUtils.i("addres = " +  data);
            drawSizedText(port, x, y, data, textSize, 0);
        } else{
            // i runs up to size inclusive so that a boundary falling exactly on the end of the
            // text still emits its row.
            for (i = 0; i <= size; i++) {
                if (i % addressLineChars == 0 && i != 0) {
                    boolean addMark = false;
                    LogUtils.i("addres1 = " + data.substring(addressLineChars * index, i));
                    // The mark is only added on the last allowed row and only when characters
                    // remain. Example with 19 per row and 2 rows: 38 characters give rows 0–18 and
                    // 19–37 with no mark, because at i=38 nothing is left.
                    if (size > i&& index == lines - 1 && size - i > 0) {
                        addMark = true;
                    }
                    // When marked, the row keeps one character fewer, which leaves room for the
                    // ellipsis.
                    String subData = data.substring(addressLineChars * index, addMark ? i - 1 : i);
                    if (addMark) {
                        subData += ellipsis;
                    }
                    drawSizedText(port, x, y + index * lineHeight + TEXT_OFFSET* 1, subData, textSize, 0);
                    index++;
                    if (index >= lines) {
                        break;
                    }
                    boolean addMark1 = false;
                    // When less than a full row remains, it is drawn at once on the next row. No
                    // later multiple of addressLineChars is reached, so the loop adds nothing
                    // more. Example, 19 per row and 2 rows: 30 characters draw 0–18 at y+3, then
                    // 19–29 at y+28.
                    if (size - i < addressLineChars && (index + 1) <= lines) {
                        LogUtils.i("addres2 = " + data.substring(i, size));
                          if (size > i&& index == lines - 1 && size - i > addressLineChars) {
                                addMark1 = true;
                            }
                        String subData1 = data.substring(i, addMark1 ? size - 1 : size);
                        if(addMark1){
                            subData1 += ellipsis;
                        }
                        drawSizedText(port, x, y + index* lineHeight + TEXT_OFFSET*1, subData1, textSize, 0);
                    }
                }
            }
        }
    }
    public  void drawCommandLine(CpclPrinter port, int x, int y, int xBase, int yBase, int barcodeWidth2){
        // Sends a raw CPCL IL (inverse line) string with offset endpoints. The fifth value is
        // passed through unchanged; printWaybill uses it for the height of the right-hand info
        // block.
        port.sendStrToPrinter("IL  "+ (mOffX + x) + " " + (mOffY + y) +" " + (mOffX + xBase) + " " +(mOffY + yBase) +" " +  barcodeWidth2 + " \r\n");
    }
    public  void drawText(CpclPrinter port, int x, int y, String data, int isBold){
        // Legacy printers get a raw text command built with CpclTextCommand; the early return
        // stops the SDK drawText call from also running.
        if(AppUtil.isLegacyPrinter()){
            port.sendStrToPrinter(CpclTextCommand.build(mOffX + x, mOffY + y, data, 4, 0,  PrinterConstants.PRotate.Rotate_0,  isBold, 0,0));
            return;
        }
        port.drawText(mOffX + x, mOffY + y, data, PrinterConstants.LableFontSize.Size_32, PrinterConstants.PRotate.Rotate_0,  isBold, 0,0);
    }
    /**
     * 调用打印入口
     * @param pieceNo	子单件号
     * @param info		运单信息
     * @param context   上下文
     */
    public synchronized void printWaybill(CpclPrinter port, String pieceNo, LuDanInfo info,
										  int printnum, Context context) {

        String billCode = info.getBillCode();			//运单号
        String line = info.getDestinationCenter();
        String shortLine = info.getDestination();
        String status = "";
        if(!StrUtil.isEmpty(info.getJsonStatus())){
            // Integer.valueOf throws NumberFormatException on non-numeric text, and nothing here
            // catches it.
            int jsonInt = Integer.valueOf(info.getJsonStatus());
            // 1 maps to Y, 9 to P and 2 through 7 to N; any other number leaves status empty, and
            // the check below turns that into N.
            switch (jsonInt){
                case 1:
                     status = "Y";
                    break;
                case 9:
                    status = "P";
                    break;
                case 2:
                    status = "N";
                    break;
                case 3:
                    status = "N";
                    break;
                case 4:
                    status = "N";
                    break;
                case 5:
                    status = "N";
                    break;
                case 6:
                    status = "N";
                    break;
                case 7:
                    status = "N";
                    break;
            }
        }
        if(StrUtil.isEmpty(status)){
            status = "N";
        }

        String count = StrUtil.emptyIfNull(info.getCount());					//分包号拼接
        if(count.length() == 1 ){
            count = "00" + count ;
        }else if(count.length() == 2){
            count = "0"+ count;
        }
        String scanCount = "";
        if(billCode.contains("-")){
            String[] split = billCode.split("-");
            scanCount = split[1];
        }else{
            scanCount =  pieceNo;
        }
        if(scanCount.length()==1){
            scanCount = "00"+scanCount;
            scanCount = billCode + scanCount;
        }else if(scanCount.length()==2){
            scanCount = "0"+scanCount;
            scanCount = billCode + scanCount;
        }else {
            scanCount = billCode + scanCount;
        }
            scanCount = scanCount.replace(" ","");
        String site = StrUtil.emptyIfNull(info.getScanSite());				//扫描网点
        String sitePerson = "";
        String adress = StrUtil.emptyIfNull(info.getReceiverAddress());	//收件人地址

        boolean longSiteName = site.length() > 5 ? true :false;
        String time = "" + System.currentTimeMillis();

        String printTime = "";
        try
        {
            SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The print time is formatted inside the try. If anything in the block throws, only a
            // stack trace is printed and the footer uses whatever printTime already holds.
            printTime = simpleDateFormat.format(System.currentTimeMillis());
            String userName = PrefsHelper.getString(context, "username");
            sitePerson = info.getScanSite() +" " + userName;
            if(!longSiteName){
               sitePerson += " " +  printTime;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
            // CUSTOM PAPER SIZE 打印纸规格大小
            port.pageSetup(PrinterConstants.LablePaperType.Size_80mm, 550, 730);

        // Reset on every call so that a shifted offset never carries over to the next label.
        mOffY = 0;

            //每个区域的起始高度
            int barcodeTop = TH + ROW_SPACING + TEXT_OFFSET + 2*DIV + 10;	//扫描
            int receiverTop = TEXT_BARCODE + barcodeTop + TEXT_HEIGHT + 3*DIV;	//收件人
            int receiverBottom = 4*ROW_SPACING + receiverTop;
            int senderTop = 5*TEXT_OFFSET + receiverBottom;	//寄件人
            int senderBottom = 5*ROW_SPACING + senderTop;
            int waybillTop = 6*TEXT_OFFSET + senderBottom;	//信息行
            int waybillBottom = 2*TH + waybillTop;
            int remarkTop = 3*DIV + waybillBottom;	//备注行
            int remarkBottom = 2*TEXT_HEIGHT + remarkTop;
            int checkLineTop = 3*DIV + remarkBottom;	//验视线

            //画线
            drawFrame(port);

            //文字
            int halfTextWidth3 =nameOffset + "示例物流".length()*SINGLE_WIDTH+3*DIV;
            drawSizedText(port,halfTextWidth3, DIV + 10, "客户编号:", 24, 0);
            int sp = TH + DIV + TEXT_OFFSET + 10;
            String scanMan = info.getScanMan();
            // If scanMan is empty, the registering site is shown in its place.
            drawSizedText(port, halfTextWidth3, sp , "取 件 员：" + (TextUtils.isEmpty(scanMan)?info.getRegisterSite():scanMan), 24, 0);
            String sdb = "第一次打印";
            // Five characters of 25 dots, measured back from mRight plus 5, place the text at x
            // 410.
            drawSizedText(port, mRight - sdb.length() * SMALL_WIDTH + 5, DIV + 10,sdb,24 , 0);

        drawHorizontalRule(port,barcodeTop);
        drawText(port,leftX,barcodeTop-2*DIV-20,"寄件客户联",1);           //客户联
        String barcode = billCode.replace(" ", "");
        // The barcode starts at y 93 and is 100 dots tall; its number is printed beneath it at y
        // 198.
        drawBarcode(port, 180, barcodeTop + DIV, barcode , TEXT_BARCODE);	//扫描大码及扫描编号
        drawSizedText(port, 230, barcodeTop +TEXT_BARCODE + 2*DIV, barcode , 24, 0);

        drawHorizontalRule(port, receiverTop);
        int widthB = SINGLE_WIDTH + 2*leftX;
        // The divider at x 51 runs from the receiver rule to the frame bottom and separates the
        // label column from the content; content then starts at x 56.
        drawLine(port,  widthB, receiverTop, widthB, mBottom);
        widthB += DIV;
        drawText(port,leftX,receiverTop + TEXT_HEIGHT - DIV,"收",0);
        String name = StrUtil.emptyIfNull(info.getReceiverName());
        String phone = StrUtil.emptyIfNull(info.getReceiverPhone());
        name = name.replace(" ","");
        phone = phone.replace(" ","");
        // Name and phone are joined with one space after their own spaces are removed, so empty
        // fields still leave that space.
        phone = name + " " +phone;
        drawSizedText(port, widthB, receiverTop + TEXT_OFFSET , phone, 24, 0);
        String receiverCompany = StrUtil.emptyIfNull(info.getReceiverCompany());
        String shortReceiverCompany = receiverCompany;
        // Cut to 19 characters so the company fits on one row, matching the 19-character address
        // rows below.
        if(receiverCompany.length()>19) {
            shortReceiverCompany = receiverCompany.substring(0,19);
        }
        drawSizedText(port, widthB,receiverTop+ROW_SPACING+TEXT_OFFSET*2, shortReceiverCompany , 24, 0);
        addressLineChars = 19;
        // Two rows at y 290 and 315 end before the sender rule at 343; longer addresses get the
        // ellipsis.
        drawWrappedText(port, widthB, receiverTop + 2 * ROW_SPACING + 3*TEXT_OFFSET, adress, 24, 2);

        drawHorizontalRule(port, senderTop);
        drawText(port,leftX, TEXT_HEIGHT + senderTop - DIV,"寄",0);
        String senderName = StrUtil.emptyIfNull(info.getSenderName());
        String senderPhone = StrUtil.emptyIfNull(info.getSenderPhone());
        senderName = senderName.replace(" ","");
        senderPhone = senderPhone.replace(" ","");
        senderPhone = senderName + " " +senderPhone;
        drawSizedText(port, widthB, senderTop + DIV , senderPhone, 24, 0);
        String senderCompanyQ = StrUtil.emptyIfNull(info.getSenderCompany());
        String senderCompanyQ2 = senderCompanyQ;
        // Limited to 10 characters because the right-hand info block begins at x 310.
        if(senderCompanyQ.length()>10) {
            senderCompanyQ2 = senderCompanyQ.substring(0,10);
        }


        drawSizedText(port, widthB, senderTop+ROW_SPACING+2*DIV
                , senderCompanyQ2
                , 24, 0);
        String senderAddress = StrUtil.emptyIfNull(info.getSenderAddress());
        senderAddress = senderAddress.replace(" ","");
        addressLineChars =10;
        // Ten characters per row in 3 rows (y 411, 436 and 461) keep the sender address left of
        // the info block and above the waybill rule at 486.
        drawWrappedText(port, widthB, senderTop + 2 * ROW_SPACING + 3*DIV, senderAddress, 24, 3);

        //右侧信息区的高度
        int rightBlockHeight = waybillTop - senderTop;
        //总件数：1件                  重量：1KG   金额：8元     保价：   元
        int leftHalfWidth = mRight - 220;
        int append = DIV;
        // The right-hand block text starts at x 315, with rows at y 351, 384, 417 and 450.
        int margin = append;
        String count1 = StrUtil.emptyIfNull(info.getCount());
        // The unit is only appended to a value that is not empty, so a missing count prints the
        // bare label.
        if(TextUtils.isEmpty(count1)){
            count1 = "";
        }else{
            count1= count1 +"件";
        }
        String toPaymentText = StrUtil.emptyIfNull(info.getTopayment());
        if(TextUtils.isEmpty(toPaymentText)){
            toPaymentText = "";
        }else{
            toPaymentText= toPaymentText +"元";
        }
        //第四行
        String weight = "";
        String transportExpenses = StrUtil.emptyIfNull(info.getTransportExpenses());
        if(TextUtils.isEmpty(transportExpenses)){
            transportExpenses = "";
        }else{
            transportExpenses= transportExpenses +"元";
        }


        String collectionAmount = StrUtil.emptyIfNull(info.getGoodsPayment());
        drawSizedText(port, leftHalfWidth + margin, senderTop + leftX, "总件数 " + count1 , 24, 1);
        drawSizedText(port, leftHalfWidth + margin, senderTop + ROW_SPACING + 2*leftX
                , "到付:" +  toPaymentText , 24, 1);
        drawSizedText(port, leftHalfWidth + margin, senderTop + 2*ROW_SPACING + 3*leftX
                , "代收货款:" + collectionAmount , 24, 1);
        drawSizedText(port, leftHalfWidth + margin,senderTop + 3*ROW_SPACING + 4*leftX
                , "大写:" + "", 24, 1);
        // Runs from (310, 343) to (528, 343), with the block height 486 − 343 = 143.
        drawCommandLine(port, leftHalfWidth,senderTop,mRight - lineThickness, senderTop ,rightBlockHeight);

        drawHorizontalRule(port, waybillTop);

        drawText(port,leftX,waybillTop +2*DIV,"运",0);
        drawText(port,leftX,waybillTop +TH +  DIV,"单",0);

        String weightBig =  StrUtil.emptyIfNull(info.getSettlementWeight());
        // Weight is only shown when the weight_show preference is on and the value is not empty.
        if(PrefsHelper.getBoolean(context,"weight_show")){
            if(TextUtils.isEmpty(weightBig)){
                weight = "";
            }else{
                weight= weightBig +"KG";
            }
        }else{
            weight = "";
        }
        drawSizedText(port, widthB, waybillTop+DIV,"重量:"+ weight, 24, 0);
        // Without the money_show preference, only the label is printed and the amount is left
        // blank.
        if(PrefsHelper.getBoolean(context,"money_show")){
            drawSizedText(port, mRight-150, waybillTop+DIV, "金额:"+ transportExpenses, 24, 0);
        }else{
            drawSizedText(port, mRight-150, waybillTop+DIV, "金额:" , 24, 0);
        }
        String insured = StrUtil.emptyIfNull(info.getInsuredValue());
        if(TextUtils.isEmpty(insured)){
            insured = "";
        }else{
            insured= insured +"元";
        }

        drawSizedText(port, 240, waybillTop +DIV,
                "保价:" + insured, 24, 0);
        drawSizedText(port, widthB, waybillTop +TH +2*DIV,
                "回单:" +  StrUtil.emptyIfNull(info.getReceipt()), 24, 0);

        drawSizedText(port, 240, waybillTop +TH +2*DIV,
                "品名:" +  StrUtil.emptyIfNull(info.getGoodsName()), 24, 0);


        drawHorizontalRule(port, remarkTop);
        drawText(port,leftX, remarkTop +DIV*2,"备",0);
        drawText(port,leftX, TH+remarkTop+DIV,"注",0);
        String remark = StrUtil.emptyIfNull(info.getRemark());
        // The remark wraps at 36 characters over 2 rows, at y 589 and 614, above the check line at
        // 646.
        addressLineChars = 36;
        drawWrappedText(port, widthB, remarkTop + DIV , remark, 24, 2);

        //画验视线
        drawLine(port, widthB- DIV , checkLineTop, mRight, checkLineTop);
        String vs = DdpApplication.getInstance().getResources().getString(R.string.print_version);
        // The footer joins the version text, the status letter and the print time, which is empty
        // if formatting failed.
        vs += " " + status + " " +printTime;
        drawSizedText(port, widthB, checkLineTop + DIV, vs, 16, 0);
        // 55 dots back from mRight places the bold size-16 mark at x 475.
        int xw = mRight - 55;
        drawSizedText(port, xw, checkLineTop + DIV, "已验视", 16, 1);

        // Nothing reaches the paper until this call; every earlier call only added to the page.
        port.print( PrinterConstants.PRotate.Rotate_0, 1);
        LogUtils.i("执行打印OK  思普瑞特");
    }
}

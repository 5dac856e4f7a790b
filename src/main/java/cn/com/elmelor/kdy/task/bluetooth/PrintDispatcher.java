/*
 * Turns one order into a queue of label print jobs and chooses which layout class prints each one.
 * printOrderAt reads preferences to build a list of PrintInfo entries: optional sender, receiver,
 * combined and sheif labels, then child labels, then receipt labels. It runs them in that order on
 * a new single-thread executor. PrintJob.run chooses a printer at run time, from multi-label mode,
 * preferences and device type, using the sdkPrinter and context held by the dispatcher. Failures
 * on worker threads reach the user through printHandler.
 */
package cn.com.elmelor.kdy.task.bluetooth;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.com.elmelor.kdy.db.LuDanInfo;
import cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer.PrinterDriver;
import cn.com.elmelor.kdy.task.bluetooth.JiQiang.printer.Printer_define;
import cn.com.elmelor.kdy.utils.AppUtil;
import cn.com.elmelor.kdy.utils.StrUtil;

import com.melnodex.lib.util.PrefsHelper;
import com.lidroid.xutils.util.LogUtils;
import com.printer.sdk.CpclPrinter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PrintDispatcher {
	/**
	 * Lazily created by getInstance, so setters called on it affect every later job.
	 */
	public static PrintDispatcher instance = null;
	
	private PrinterDriver profile;
	private LabelPrinterSlip plainPrinter = new LabelPrinterSlip();
	private HprtLabelPrinter hprtPrinter = new HprtLabelPrinter();
	private LabelPrinterLogo logoPrinter = new LabelPrinterLogo();
	private PrintLayoutParams thermalPrinter = new PrintLayoutParams();
	private LabelLayoutConfig labelPrinter = new LabelLayoutConfig();
	private PrintDispatcher2 jiqiangPrinter = new PrintDispatcher2();
	private LayoutConfig cpclPrinter = new LayoutConfig();
	private BillLabelPrinter receiptPrinter = new BillLabelPrinter();
	private CpclPrinter sdkPrinter;
	private Context context;
	private String address;
	
	public PrintDispatcher(){
		profile = new PrinterDriver(Printer_define.PRINTER_MODEL.JLP351);
	}
	
	public static PrintDispatcher getInstance(){
		if(instance == null)
			instance = new PrintDispatcher();
		return instance;
	}
	
	/**
	 * An index of -1 means the first-label "000" substitution in printOrderAt never applies.
	 */
	public void printOrder(final Context ctx, final LuDanInfo order){
		printOrderAt(ctx, order, -1);
	}
	
	/**
	 * 本地打印，决定使用哪个打印驱动
	 * @param ctx
	 * @param order
	 * @param index
	 */
	public void printOrderAt(final Context ctx, final LuDanInfo order, final int index){
		// Each job keeps its own copy of this field when it is queued, so a later call does not
		// switch the context for jobs still waiting.
		context = ctx;
		Toast.makeText(ctx, "请稍等....", Toast.LENGTH_SHORT).show();
        List<PrintInfo> printInfos = new ArrayList<>();
		try {
			// A null sub-code list throws here and ends in the outer catch's reconnect toast, with
			// nothing queued.
			String[] split = order.getBillCodeSub().split(";");
			boolean sutengludanprint = PrefsHelper.getBoolean(ctx, "sutengludanprint");
			boolean isSt = PrefsHelper.getBoolean(ctx, "isSt");
			// Makes the first child code the bill code plus "000", so the suffix taken below
			// becomes "000".
			if (sutengludanprint && isSt && index == 0 && !AppUtil.isMultiLabelMode()) {
				// 如果开启了录单打印设置  且 为第一个则单号用主单号加"000"
                split[0] = order.getBillCode() + "000";
			}
			// 多面单模式下  按设置  增加  寄件人 面单
			if (AppUtil.isMultiLabelMode() && PrefsHelper.getBoolean(ctx, "sender_check")) {
				String senderCount = PrefsHelper.getString(ctx, "sender_count");
				// A non-numeric count throws NumberFormatException; the outer catch shows a toast,
				// and since the pool is created only after the list is complete, no label prints.
				if (!TextUtils.isEmpty(senderCount) && Integer.valueOf(senderCount) > 0) {
					int senderSize = Integer.valueOf(senderCount);
					for (int i = 0; i < senderSize; i++) {
                        // The last argument differs by group: 0 sender, 2 receiver, 1 both, 3
                        // sheif, 4 child, 5 receipt.
                        printInfos.add(new PrintInfo("0", "", 0, 0));
					}
				}
			}
			// 多面单模式下  按设置  增加  收件人 面单
			if (AppUtil.isMultiLabelMode() && PrefsHelper.getBoolean(ctx, "accpter_check")) {
				String hsAccpter = PrefsHelper.getString(ctx, "accpter_count");
				if (!TextUtils.isEmpty(hsAccpter) && Integer.valueOf(hsAccpter) > 0) {
					int accpterSize = Integer.valueOf(hsAccpter);
					for (int i = 0; i < accpterSize; i++) {
                        printInfos.add(new PrintInfo("0", "", 0, 2));
					}
				}
			}
			// 多面单模式下  按设置  增加  寄件人和收件人 在一个面单上
			if (AppUtil.isMultiLabelMode() && PrefsHelper.getBoolean(ctx, "sender_accpt_check")) {
				String hsSenderAnd = PrefsHelper.getString(ctx, "sender_accpt_count");
				if (!TextUtils.isEmpty(hsSenderAnd) && Integer.valueOf(hsSenderAnd) > 0) {
					int andSize = Integer.valueOf(hsSenderAnd);
					for (int i = 0; i < andSize; i++) {
                        printInfos.add(new PrintInfo("0", "", 0, 1));
					}
				}
			}
			// 多面单模式下  按 sheif 设置  增加面单
			if (AppUtil.isMultiLabelMode() && PrefsHelper.getBoolean(ctx, "sheif_check")) {
				String hsSheif = PrefsHelper.getString(ctx, "sheif_count");
				if (!TextUtils.isEmpty(hsSheif) && Integer.valueOf(hsSheif) > 0) {
					int sheifSize = Integer.valueOf(hsSheif);
					for (int i = 0; i < sheifSize; i++) {
                        printInfos.add(new PrintInfo("0", "", 0, 3));
					}
				}
			}
			// 子单面单是否打印
			boolean printChild = PrefsHelper.getBoolean(ctx, "child_check");
			// Child labels print outside multi-label mode, or inside it only when child_check is
			// on.
			if (!AppUtil.isMultiLabelMode() || (AppUtil.isMultiLabelMode()&&printChild)) {
				// 如果不是多面单模式  或者 多面单模式下开启了子单面单  则 打印子单
				for (int i = 0; i < split.length; i++) {
					// Empty entries, such as the one after a trailing ";", are skipped.
					if (!StrUtil.isEmpty(split[i])) {
						// With a dash, the piece code is the part after it, so "123456-3" gives
						// "3". Otherwise it is the text after the main bill code's length, so bill
						// "123456" and sub "123456002" give "002".
						if (split[i].contains("-")) {
							LogUtils.i("子单号（分割）"+"split["+i+"] = " + split[i].split("-")[1]);
							LogUtils.i("子单号split["+i+"] = " + split[i]);
							printInfos.add(new PrintInfo(""+split[i].split("-")[1], split[i], i, 4));
						} else {

							int length = split[i].length(); // 子单长度
							int length1 = order.getBillCode().length();// 主单长度

							printInfos.add(new PrintInfo(""+split[i].substring(length1, length), split[i], i, 4));
						}

					}
				}
			}
			
			// 回单信息是否打印
			if(!TextUtils.isEmpty(order.getReceipt()) && AppUtil.isMultiLabelMode() && PrefsHelper.getBoolean(ctx, "receipt_check")){
				String receiptCount = PrefsHelper.getString(ctx, "receipt_count");
				if (!TextUtils.isEmpty(receiptCount) && Integer.valueOf(receiptCount) > 0) {
					int receiptSize = Integer.valueOf(receiptCount);
					for (int i = 0; i < receiptSize; i++) {
                        printInfos.add(new PrintInfo("-1", null, -1, 5));
					}
				}
			}
			
			ExecutorService pool = null;
			if(printInfos != null && printInfos.size() > 0){
				pool = Executors.newSingleThreadExecutor();
				for (PrintInfo info : printInfos) {
					// A single worker runs the jobs one at a time in list order.
					pool.execute(new PrintJob(order, info.getIndex(), info.getSubcode(), info.getIndexNum(),info.getCount()));
				}
			}else{
				Toast.makeText(ctx, "打印错误,请尝试“录单补打”", Toast.LENGTH_SHORT).show();
			}
			if(pool != null){
				// shutdown stops new submissions but still runs the jobs already queued.
				pool.shutdown();
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			Toast.makeText(ctx, "打印错误,请尝试重新连接", Toast.LENGTH_SHORT).show();
		}

	}
	
	public void setPrinterProfile(PrinterDriver profile){
		this.profile = profile;
	}
	
	public void setSdkPrinter(CpclPrinter printer){
		this.sdkPrinter = printer;
	}
	
	public void setAddress(String address){
		this.address = address;
	}

	class PrintJob implements Runnable {
		private LuDanInfo order;
		private String index;
		private String subcode;
		private int indexNum;
		private int labelType;
		private Context context;

		public PrintJob(LuDanInfo order, String index, String subcode, int indexNum, int labelType){
			this.order = order;
			this.index = index;
			this.subcode = subcode;
			this.indexNum = indexNum;
			this.labelType = labelType;
			this.context = PrintDispatcher.this.context;
		}

		@Override
		public void run() {
			// Mode and preferences are read when the job runs, not when it was queued, so changes
			// in between affect jobs still waiting.
			if(AppUtil.isMultiLabelMode()){
				jiqiangPrinter.printByType(sdkPrinter, index, subcode, order, indexNum, labelType, context);
				return;
			}
			boolean sutengludanprint = PrefsHelper.getBoolean(context, "sutengludanprint");
			boolean isSt = PrefsHelper.getBoolean(context, "isSt");
			// 开启录单打印设置时使用对应的标签打印
			if (sutengludanprint && isSt) {
				logoPrinter.printLabel(sdkPrinter, index, subcode,order,indexNum,context);
				return;
			}
			if (AppUtil.isHm300Device(context)){
				// index is passed as the HPRT subcode argument and subcode as paddedPieceNo, which
				// that method replaces.
				hprtPrinter.printLabel(index,subcode,order,context);
				return;
			}
			// Without a connected SDK printer the job only posts message 0, so the toast is shown
			// on the handler's thread.
			if(sdkPrinter == null){
				Message msg = printHandler.obtainMessage();
				msg.what = 0;
				msg.obj = context;
				printHandler.sendMessage(msg);
			}else{
				plainPrinter.printLabel(sdkPrinter, index, subcode, order, context);
			}
		}
		
	}
	
	/**
	 * Built with the no-argument constructor, so it uses the Looper of whichever thread first
	 * creates the dispatcher; worker jobs post here instead of touching the UI themselves.
	 */
	Handler printHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0:
				// Falls back to the dispatcher's latest context when the message carries none.
				Toast.makeText(msg.obj instanceof Context ? (Context) msg.obj : context, "打印错误,请尝试重新连接", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				((Activity)context).finish();
				break;
			}
		}
		
	};

}

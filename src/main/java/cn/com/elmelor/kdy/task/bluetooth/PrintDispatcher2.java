/*
 * Chooses a label layout class by printType and hands the printer, piece number, record, type and
 * context to a new instance of it, which does all the drawing. The class itself keeps no state
 * that the dispatch uses.
 */
package cn.com.elmelor.kdy.task.bluetooth;

import android.content.Context;

import cn.com.elmelor.kdy.db.LuDanInfo;

import com.printer.sdk.CpclPrinter;

public class PrintDispatcher2 {

    private int lineCount = 21;
    private String maskText = "**";

    int width = 550;
    int height = 740;
    int padding = 5;
    int rightX = 520;
    int gap = 20;
    int originX = 0;
    int splitX = 230;
    int bottomY = 645;

    public synchronized void printByType(CpclPrinter p, String pieceNo, String subCode,
                                         LuDanInfo luDanInfo, int pieceIndex,
                                         int printType, Context context) {

        // Types 0 to 5 each create a new printer object on every call; any other value prints
        // nothing. Because the method is synchronized, calls on one dispatcher run one at a time.
        switch (printType) {
            case 0:
                // printType is passed on as the layout's own type argument in every case.
                new WaybillPrinter()
                        .printWaybill(p, pieceNo, luDanInfo, printType, context);
                break;

            case 1:
                new ExpressLabelPrinter()
                        .printLabel(p, pieceNo, luDanInfo, printType, context);
                break;

            case 2:
                new BillLabelPrinter()
                        .printLabel(p, pieceNo, luDanInfo, printType, context);
                break;

            case 3:
                // Type 3 uses LabelLayout, whose printLabel draws the full label and sends it to
                // print.
                new LabelLayout()
                        .printLabel(p, pieceNo, luDanInfo, printType, context);
                break;

            case 4:
                new LabelPrinter()
                        .printLabel(p, pieceNo, luDanInfo, printType, context);
                break;

            case 5:
                new BillPrinter()
                        .printBill(p, pieceNo, luDanInfo, printType, context);
                break;

            default:
                break;
        }
    }
}

/*
 * Draws a filled circle with a short label centred in it, whose colour and text come from the
 * CircleColor table chosen by a numeric type code. setCircleColor and setCircleType pick the
 * entry, store the code in colorType, and update circlePaint and text before invalidating. onDraw
 * reads those fields to paint the circle and the label, and for codes 7 and 8 a smaller caption
 * below the label. Until a setter runs, the view shows the initial label on the initial orange
 * paint.
 */
package cn.com.elmelor.kdy.ui.view.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class CircleView extends View {

    private Paint backgroundPaint;
    private TextPaint textPaint;
    private Paint circlePaint;
    /**
     * Initial label, the same as ORANGE's text, so an unset view looks like type 0.
     */
    private String text = "发";
    /**
     * Stays -1 until a type is parsed; onDraw compares it with 7 and 8 to decide whether to add
     * the caption.
     */
    private int colorType = -1;

    public CircleView(Context context) {
        this(context, null);
    }
    public CircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.parseColor("#F6B24D"));
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(0x00000000);
    }

    /**
     * 设置圆显示内容，颜色
     * @param type 类型
     * @param isCameraTask 为1时显示类型颜色，否则显示灰色
     * */
    public void setCircleColor(String type, int isCameraTask) {
        try {
            // A non-numeric type throws here before colorType changes, and the catch logs it. The
            // view then redraws with its previous colour and text.
            colorType = Integer.parseInt(type);
            CircleColor cc = null;
            // Codes 0 to 21 map to entries, and 9 and 20 both give TURN. Code 11, negatives and
            // anything above 21 fall to ERROR, which still draws ERROR's own colour and label when
            // isCameraTask is 1.
            switch (colorType) {
                case 0:
                    cc= CircleColor.ORANGE;
                    break;
                case 1:
                    cc= CircleColor.GREEN;
                    break;
                case 2:
                    cc= CircleColor.ROSE;
                    break;
                case 3:
                    cc= CircleColor.BLUE;
                    break;
                case 4:
                    cc= CircleColor.RED;
                    break;
                case 5:
                    cc= CircleColor.WEN;
                    break;
                case 6:
                    cc= CircleColor.JICHA;
                    break;
                case 7:
                    cc= CircleColor.WAN;
                    break;
                case 8:
                    cc= CircleColor.JING;
                    break;
                case 9:
                    cc= CircleColor.TURN;
                    break;
                case 10:
                    cc= CircleColor.GOODS;
                    break;
                case 12:
                    cc= CircleColor.MAKE;
                    break;
                case 13:
                    cc= CircleColor.RED_DEEP;
                    break;
                case 14:
                    cc= CircleColor.YELLOW_1;
                    break;
                case 15:
                    cc= CircleColor.YELLOW_2;
                    break;
                case 16:
                    cc= CircleColor.BLUE_1;
                    break;
                case 17:
                    cc= CircleColor.BLUE_2;
                    break;
                case 18:
                    cc= CircleColor.GREEN_1;
                    break;
                case 19:
                    cc= CircleColor.GREEN_2;
                    break;
                case 20:
                    cc= CircleColor.TURN;
                    break;
                case 21:
                    cc= CircleColor.BLUE_3;
                    break;
                default:
                    cc= CircleColor.ERROR;
            }
            // 不为1时显示灰色
            String color = isCameraTask==1 ? cc.getColorVal() : "#DCDCDC";
            // Any isCameraTask other than 1 keeps the entry's label but paints #DCDCDC instead of
            // the entry's colour.
            circlePaint.setColor(Color.parseColor(color));
            text = cc.getCircleTxt();
        } catch (Exception ig) {
            ThrowableExtension.printStackTrace(ig);
        }
        // Sits after the catch, so a failed parse still triggers a redraw.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int rectHeight = getHeight();

        // Top padding is taken off the radius in pixels, so the circle stays inside the padding.
        int padding = getPaddingTop();//px值

        // The drawing square uses the height for both sides, so circle and text are centred at
        // height/2 horizontally too. A view wider than it is tall leaves the rest of its width
        // empty.
        Rect rect = new Rect(0, 0, rectHeight, rectHeight);
        canvas.drawRect(rect, backgroundPaint);    // 画背景
        // Radius is half the height minus the top padding; a 90 px view with 10 px padding gets
        // radius 35 centred at (45, 45).
        canvas.drawCircle(rectHeight / 2, rectHeight / 2, (rectHeight / 2) - padding, circlePaint);

        // Label size is a third of the height, 30 px for a 90 px view, and it is reset on every
        // draw so the smaller caption size below does not carry over.
        textPaint.setTextSize(rectHeight / 3);    //设置文字大小
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();

        // Centres the text vertically: averaging the rect edges gives the middle, and subtracting
        // half of fontMetrics top plus bottom shifts the baseline so the glyph box, not the
        // baseline, sits on that middle.
        int baseline = (rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top) / 2;
        canvas.drawText(text, rect.centerX(), baseline, textPaint);
        // WAN and JING share one label, so this caption is what tells codes 7 and 8 apart. It is
        // drawn at a sixth of the height, one sixth of the height plus 7 px below the main
        // baseline; for a 90 px view that is 15 px text placed 22 px lower.
        if (colorType==7) {// "完整"
            textPaint.setTextSize(rectHeight / 6);    //设置文字大小
            canvas.drawText("(完整)", rect.centerX(), baseline + rectHeight / 6 + 7, textPaint);
        } else if (colorType==8) {// "精简"
            textPaint.setTextSize(rectHeight / 6);    //设置文字大小
            canvas.drawText("(精简)", rect.centerX(), baseline + rectHeight / 6 + 7, textPaint);
        }
    }

    /** 设置圆型图标 */
    public void setCircleType(int type) {
        // Always uses the type's own colour by passing isCameraTask 1, and the int goes through
        // the same string parse.
        setCircleColor(""+type, 1);
    }

    /**
     * Each entry pairs a colour string for Color.parseColor with the label drawn in the circle;
     * several entries share a colour.
     */
    public enum CircleColor {
        ORANGE("#F6B24D", "发"),
        GREEN("#98CB0E", "到"),
        ROSE("#CE88FC", "收"),
        BLUE("#4CACF6", "派"),
        RED("#FD7373", "签"),
        WEN("#EF812E", "问"),
        JICHA("#437BAF", "稽"),
        WAN("#11A58E", "录"),
        JING("#15A58E", "录"),
        TURN("#F6B24D", "转"),
        GOODS("#4CACF6", "物"),
        ERROR("#8A90A3", "未"),
        RED_DEEP("#FF0000","留"),
        YELLOW_1("#bbbe26","装袋"),
        YELLOW_2("#bbbe26","拆袋"),
        BLUE_1("#262bbe","装车"),
        BLUE_2("#262bbe","卸车"),
        BLUE_3("#1E90FF","寄"),
        GREEN_1("#29AF2A","封车"),
        GREEN_2("#29AF2A","解封"),
        MAKE("#4CACF6", "下")
        ;

        private String mColorVal;
        private String mCircleTxt;

        CircleColor(String circleColorVal, String circleTxt) {
            mColorVal = circleColorVal;
            mCircleTxt = circleTxt;
        }
        public String getCircleTxt(){return mCircleTxt;}
        public String getColorVal(){return mColorVal;}
    }
}

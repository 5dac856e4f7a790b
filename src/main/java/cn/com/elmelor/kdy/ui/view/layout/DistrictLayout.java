/*
 * Places TextView children in a grid four columns wide with fixed 40 dp rows, each cell a quarter
 * of the width. onMeasure sizes the height to the row count and writes it into the layout params,
 * and onLayout measures and positions every child once. After the first layout both methods reuse
 * cached results, so children added or removed later are neither resized nor placed.
 */
package cn.com.elmelor.kdy.ui.view.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.lib.util.DensityUtils;

/**
 * 自定义布局
 * （每行显示四个，共N行）
 */
public class DistrictLayout extends ViewGroup {
    /**
     * Set after the first layout; from then on onLayout returns at once and onMeasure reports the
     * cached size.
     */
    private boolean laidOut = false;
    private int pending = 0;
    private int measuredWidth; // 测量到的宽度/高度
    private int measuredHeight = 0;
    private int cellHeight = 0;
    private int cellWidth = 0;
    private final int columns = 4;

    public DistrictLayout(Context context) {
        this(context, null);
    }

    public DistrictLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 设置单元格高度
        cellHeight = DensityUtils.dip2px(getContext(), 40.0F);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (laidOut) return;
        int childSize = getChildCount();

        int row =  0; // 索引记录行数
        cellWidth = (getWidth() / columns);
        for (int i = 0; i < childSize; i++) {

            int x = 0; // 索引记录列
            // 换行
            if (i != 0 && i % columns == 0) {
                row += 1;
                x = 0;
            } else {
                x = i % columns;
            }

            // 获取子元素
            TextView childAt = (TextView) getChildAt(i);

            int left = cellWidth * x;
            int top = cellHeight * row;

            int right = cellWidth * (x + 1);
            int bottom = cellHeight * row + (cellHeight);

            int textWidth = cellWidth;
            // 设置子元素高度
            childAt.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
            childAt.layout(left, top, right, bottom);
        }
        laidOut = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (laidOut) {
            setMeasuredDimension(measuredWidth, measuredHeight);
            return;
        }
        int wms = MeasureSpec.getSize(widthMeasureSpec);
        measuredWidth = wms;
        int childSize = getChildCount();
        int rows = 0;// 行数
        // Rounds the row count up: 9 children leave remainder 1, so (9 - 1) / 4 + 1 = 3 rows, 120
        // dp high.
        int a1 = childSize % columns;
        if (a1 == 0) {
            rows = childSize / columns;
        } else {
            rows = (childSize - a1) / columns + 1;
        } // end if

        measuredHeight = cellHeight * rows ;
        setMeasuredDimension(measuredWidth, measuredHeight);
        // Also writes the height into the layout params, which must already exist.
        getLayoutParams().height = measuredHeight;
    }
}

/*
 * Draws the theme's list divider drawable as a strip under each visible RecyclerView child.
 */
package cn.com.elmelor.kdy.ui.view.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 默认分割线
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable divider;

    /**
     * 构造方法
     *
     * @param context 传入上下文
     */
    public DividerItemDecoration(Context context) {
        // Reads android.R.attr.listDivider from the context's theme; the theme must supply a
        // divider, since onDraw draws it for every child.
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
    }

    /**
     * 绘制
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        final int childSize = parent.getChildCount();//获取View个数
        for (int i = 0; i < childSize; i++) {
            final View child = parent.getChildAt(i);//获取每个childView
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The strip starts at the child's bottom plus its bottom margin and is the divider's
            // intrinsic height tall. It spans the child plus its side margins and extends further
            // right by the divider's intrinsic width.
            int left = child.getLeft() - params.leftMargin;
            int right = child.getRight() + params.rightMargin + divider.getIntrinsicWidth();
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);  //4个参数，得到View的位置信息
            divider.draw(c);//画线的方法
        }
    }

}

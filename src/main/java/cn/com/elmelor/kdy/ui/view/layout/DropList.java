/*
 * Horizontal row that reads DropView attributes and, unless index 3 is false, adds one EditText
 * with the hint from index 0 and a rounded background.
 */
package cn.com.elmelor.kdy.ui.view.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.com.elmelor.kdy.AttrIds;
import cn.com.elmelor.kdy.huisen.R;

public class DropList extends LinearLayout{
    public DropList(Context context, AttributeSet attrs){
        super(context, attrs);
        initAttributes(attrs);
    }

    /**
     *
     * @param attrs 属性集合
     */
    private void initAttributes(AttributeSet attrs){
        // 设置布局方向为水平显示
        setOrientation(HORIZONTAL);
        TypedArray a = getContext().obtainStyledAttributes(attrs, AttrIds.Styleable.DropView);
        a.getResourceId(4, 0);
        // Input defaults to enabled when the attribute is absent; false means this code adds no
        // child to the row.
        boolean inputEnabled = a.getBoolean(3, true);
        String inputHint = a.getString(0);
        a.recycle();

        // 设置内容
        if (inputEnabled) {
            EditText input = new EditText(getContext());
            input.setHint(inputHint);
            input.setBackgroundResource(R.drawable.draw_input_round);
            addView(input);

        }
    }
}

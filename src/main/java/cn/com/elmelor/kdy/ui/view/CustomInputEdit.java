/*
 * An AutoCompleteTextView whose constructor fills its dropdown with ten fixed entries, each a
 * CustomFilterBean's code followed by its name, and opens suggestions after one typed character.
 */
package cn.com.elmelor.kdy.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import cn.com.elmelor.kdy.bean.CustomFilterBean;

import cn.com.elmelor.kdy.huisen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义输入框
 */
public class CustomInputEdit extends AutoCompleteTextView {

    /**
     * Passes the editTextStyle attribute as the default style, so the field is styled like an
     * EditText.
     */
    public CustomInputEdit(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.editTextStyle);
    }


    public CustomInputEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In the layout editor preview no adapter or dropdown settings are applied.
        if (isInEditMode()) {
            return;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            CustomFilterBean bean = new CustomFilterBean();
            bean.setName("测试" + i);
            bean.setCode(i + "");
            // For i = 3 the entry is "3测试3": code first, then name.
            list.add(bean.getCode() + bean.getName());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, list);
        setAdapter(adapter);
        setDropDownHeight(350);//设置下拉菜单高度
        setThreshold(1);//设置触发下拉的字符长度
        setCompletionHint("最近的5条记录");

    }


    @Override
    public void setCursorVisible(boolean visible) {
        super.setCursorVisible(visible);

    }
}

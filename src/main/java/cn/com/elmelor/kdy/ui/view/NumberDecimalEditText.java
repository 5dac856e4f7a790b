/*
 * An EditText for numbers bounded by XML attributes: a maximum value and a count of decimal
 * places, where -1 leaves either unlimited, plus whether zero is refused. While typing,
 * ValueWatcher reports each change to an optional listener and reverts text that is above the
 * maximum or has too many decimals to the last valid text. On focus loss, onFocusChanged refuses
 * zero when configured and rewrites the value padded to the decimal places. Both write through
 * setNoVerifyText, which clears the shared verifying flag so the watcher skips that one change.
 * Only the AttributeSet constructors, outside the layout editor, install the watcher and input
 * type.
 */
package cn.com.elmelor.kdy.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import cn.com.elmelor.kdy.AttrIds;
import cn.com.elmelor.kdy.utils.StrUtil;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class NumberDecimalEditText extends EditText {

    //允许最大的数字
    private float maxValue;

    //小数点精度,默认值为-1表示不限制小数点，正整数表示小数点后留几位
    private int decimalPlaces;

    //是否不允许数字为0,默认允许
    private boolean disallowZero = false;
    //是否验证状态
    private boolean verifying = true;

    private TextChangeListener textChangeListener;

    public NumberDecimalEditText(Context context) {
        super(context);
    }

    public NumberDecimalEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(attrs);
    }

    public NumberDecimalEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(attrs);
    }


    /**
     * Appends a point and decimalPlaces zeros: with 2 places, "" becomes ".00", so "5" is shown as
     * "5.00".
     */
    private String withDecimalZeros(String input)
    {
        input += ".";
        for (int i = 0; i < decimalPlaces; i++)
        {
            input += "0";
        }
        return input;
    }



    private void initWatcher(){
        addTextChangedListener(new ValueWatcher());
        int inputType = InputType.TYPE_CLASS_NUMBER;
        // The decimal flag admits a point; with decimalPlaces -1 only digits are accepted.
        if(decimalPlaces != -1){
            inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        }
        setInputType(inputType);
        setCursorVisible(true);
    }

    private void setup(AttributeSet attrs){
        if (isInEditMode()) {
            return;
        }
        readAttributes(attrs);
        initWatcher();
    }


    /**
     * Reads styleable indices 0 to 2 as decimalPlaces, maxValue and disallowZero, defaulting to
     * -1, -1 and false.
     */
    private void readAttributes(AttributeSet attrs) {
        int[] attrIds = AttrIds.Styleable.numberDecimalEditText;
        TypedArray a = getContext().obtainStyledAttributes(attrs, attrIds);
        maxValue = a.getFloat(1, -1);
        decimalPlaces = a.getInteger(0, -1);
        disallowZero = a.getBoolean(2, false);
        a.recycle();
    }


    @Override
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        String value = getText().toString();
        //焦点变化时检查
        if(!focused) {
            // Blank text is left as it is, so clearing the field never raises an error.
            if (value != null && !"".equals(value.trim())) {
                String newValue = "";

                // split drops trailing empty strings: "5." gives one part and is handled like "5",
                // while "." alone gives none, leaves newValue empty and clears the field.
                String[] vals = value.split("\\.");

                if (vals.length == 1) {//没有点的数字
                    // Integer.valueOf drops leading zeros, so "007" with 2 places becomes "7.00".
                    int decimalValInt = Integer.valueOf(vals[0]);
                    if (decimalValInt == 0 && disallowZero) {
                        setNoVerifyText(null);
                        setError("输入值不允许为0");
                        return;
                    }
                    if (decimalPlaces != -1) {
                        newValue = decimalValInt + withDecimalZeros("");
                    } else {
                        newValue = "" + decimalValInt;
                    }
                } else if (vals.length == 2) {//有一位正数有一位小数
                    String general = vals[0];
                    String decimal = vals[1];
                    // A leading point such as ".5" gets a whole part of 0; with 3 places it
                    // becomes "0.500".
                    if ("".equals(general)) {
                        general = "0";
                    }
                    if (decimal == null) {
                        decimal = "";
                    }
                    int generalInt = Integer.valueOf(general);
                    int decimalInt = Integer.valueOf(decimal);
                    if (generalInt == 0 && decimalInt == 0 && disallowZero) {
                        setNoVerifyText(null);
                        setError("输入值不允许为0");
                        return;
                    }
                    int length = decimal.length();
                    // A negative diff, from decimalPlaces -1 or a longer fraction, adds no zeros.
                    // The fraction's text is kept rather than decimalInt, so "1.05" stays "1.05"
                    // and does not become "1.5".
                    int diff = decimalPlaces - length;
                    for (int i = 0; i < diff; i++) {
                        decimal += "0";
                    }
                    newValue = generalInt + "." + decimal;
                }
                setNoVerifyText(newValue);
                setError(null);
            }
        }


    }



    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Taking focus on press makes the previously focused field lose it, which runs that
        // field's onFocusChanged.
        if (event.getAction()==MotionEvent.ACTION_DOWN)
        {
            //触屏时获得焦点
            this.setFocusableInTouchMode(true);
            this.requestFocus();
        }
        return super.onTouchEvent(event);


    }

    class ValueWatcher implements TextWatcher {

        /**
         * Starts at "0", so the listener and a revert have a value before any edit.
         */
        String lastValidText = "0";
        int selectionStart;

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
            // Skipped while verifying is false: during a revert the text being replaced is the
            // rejected one, and it must not be kept as valid.
            if(s!=null && verifying){
                lastValidText = s.toString();
            }
            selectionStart =  getSelectionStart();
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            // A point alone is no number: the listener sees the field only once validation has
            // cleared it.
            if(textChangeListener != null && !".".equals(s.toString())){
                if(StrUtil.isEmpty(lastValidText)){
                    lastValidText = "0";
                }
                // Runs before validation and also for reverts. With maxValue 100, typing 9 after
                // "99" first reports ("999", "99"), then the revert reports ("99", "99").
                textChangeListener.onValueChanged(s.toString(), lastValidText);
            }
            if(verifying){
                if(s!=null){
                    String ch = s.toString();
                    if(ch==null || "".equals(ch.trim())){
                        return;
                    }
                    try {
                        double newVal = Double.parseDouble(ch);
                        // A maxValue of -1 turns this check off.
                        if(maxValue != -1 && newVal > maxValue){
                            setError("输入值不允许超过"+maxValue);
                            setNoVerifyText(lastValidText);
                            return;
                        }
                        int pointIndex = ch.toString().lastIndexOf(".");
                        if(decimalPlaces != -1 && pointIndex != -1) {
                            // Counts the characters after the last point: "1.234" has its point at
                            // index 1 and length 5, giving 3, which is rejected when decimalPlaces
                            // is 2.
                            int decimalLength = s.toString().length() - pointIndex -1;
                            if (decimalLength > decimalPlaces) {
                                setError("小数点不能超过" + decimalPlaces + "位数");
                                setNoVerifyText(lastValidText);
                                return;
                            }
                        }
                    }catch(Exception e){
                        ThrowableExtension.printStackTrace(e);
                        // Text that Double.parseDouble cannot read clears the field.
                        setError("格式错误,请重新输入");
                        setNoVerifyText(null);
                    }
                }
            }else{
                // This change came from setNoVerifyText, so it passes once unchecked and checking
                // resumes with the next change.
                verifying = true;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }


    /**
     * Holds a single listener; a later call replaces it, and null stops the reports.
     */
    public void setAddTextWatcher(TextChangeListener textChangeListener1) {
        this.textChangeListener = textChangeListener1;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public interface TextChangeListener{
        void onValueChanged(String newVal, String lastVal);
    }

    /**
     * verifying is cleared before setText, so the watcher lets this change through; null clears
     * the field, and any other text puts the cursor at its end.
     */
    public void setNoVerifyText(String text){
        try {
            verifying = false;
            setText(text);
            if(text!=null) {
                setSelection(text.length());
            }
        }catch(Exception e){
            ThrowableExtension.printStackTrace(e);
        }

    }
}

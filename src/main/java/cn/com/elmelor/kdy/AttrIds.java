package cn.com.elmelor.kdy;

import cn.com.elmelor.kdy.huisen.R;

/**
 * Styleable arrays the custom views pass to obtainStyledAttributes. The views read the entries by
 * position, in the order declared in res/values/attrs.xml.
 */
public final class AttrIds
{
    private AttrIds()
    {
    }

    public static final class Styleable
    {
        private Styleable()
        {
        }

        // 0 bgWhite, 1 hideIcon, 2 hintText, 3 iconSrc
        public static final int[] customEditText = R.styleable.customEditText;
        // 0 decimalPlaces, 1 maxValue, 2 zeroDisallowed
        public static final int[] numberDecimalEditText = R.styleable.numberDecimalEditText;
        // 0 dropHint, 3 inputEnabled, 4 inputIcon
        public static final int[] DropView = R.styleable.DropView;
        // 1 tableGap
        public static final int[] WorkTableView_Array = R.styleable.WorkTableView_Array;
    }
}

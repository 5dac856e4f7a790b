/*
 * Shows a year, month and day picker as three wheels in a dialog and reports the chosen date as
 * zero-padded strings. Before any list is filled, setDate (or setToToday in onCreate when setDate
 * was never called) seeds the selected values and the month and day limits. onCreate then fills
 * the lists and binds each one to a wheel through DateWheelAdapter. Turning the year wheel
 * rebuilds the month and day wheels, and turning the month wheel rebuilds the day wheel.
 * getYearIndex and getMonthIndex recompute maxMonth and maxDay as side effects, so they must run
 * before the matching fill call. Confirm hands the texts and dialogType to the listener, and every
 * click dismisses.
 */
package cn.com.elmelor.kdy.ui.view.layout;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.elmelor.kdy.huisen.R;

import com.melnodex.lib.ui.selecctcity.OnWheelChangedListener;
import com.melnodex.lib.ui.selecctcity.OnWheelScrollListener;
import com.melnodex.lib.ui.selecctcity.WheelView;
import com.melnodex.lib.ui.selecctcity.adapter.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.Calendar;

public class DatePickerDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private WheelView yearWheel, monthWheel, dayWheel;
    /**
     * Backing lists for the three wheels. Each adapter keeps a reference to one of these, so
     * clearing and refilling a list changes what its adapter reads.
     */
    private ArrayList<String> years = new ArrayList<String>(),
            months = new ArrayList<String>(), days = new ArrayList<String>();

    private DateWheelAdapter yearAdapter, monthAdapter, dayAdapter;

    /**
     * selectedMonth and selectedDay start at 1, but setDate replaces them before onCreate reads
     * them. maxMonth and maxDay are the entry counts for the month and day wheels, set by setDate,
     * getYearIndex and getMonthIndex.
     */
    private int selectedYear = getCurrentYear(), selectedMonth = 1, selectedDay = 1,
            maxDay, maxMonth;
    private TextView confirmView,cancelView;
    /**
     * Texts passed to the listener on confirm. setDate pads them to two digits, and the wheel
     * listeners overwrite them with the text of the chosen entry.
     */
    private String yearText, monthText, dayText;
    private int maxTextSize = 24;
    private int minTextSize = 14;
    private int offset = 0;
    /**
     * Passed back unchanged to the listener, so one listener can tell which dialog fired.
     */
    private int dialogType;

    /**
     * Set by setDate. onCreate falls back to today only while this is still false.
     */
    private boolean dateSet = false;
    private OnDateSelectedListener listener;

    public DatePickerDialog(Context context,int dialogType) {
        super(context, R.style.DatePickerDialog);
        this.context = context;
        this.dialogType = dialogType;
    }

    /**
     * Appends years from the current year down to 1951, newest first. Index 0 is therefore the
     * current year, and a year Y sits at index currentYear − Y.
     */
    public void fillYears() {
        for (int i = getCurrentYear(); i > 1950; i--) {
            years.add(i + "");
        }
    }

    /**
     * Rebuilds the month list as two-digit strings from "01" up to the given count; for example, 3
     * gives "01", "02", "03".
     */
    public void fillMonths(int maxMonth) {
        months.clear();
        for (int i = 1; i <= maxMonth; i++) {
            months.add(i < 10 ? ("0" + i) : (i + ""));
        }
    }

    /**
     * Sets maxDay by the Gregorian rule. Months 1, 3, 5, 7, 8, 10 and 12 give 31, and months 4, 6,
     * 9 and 11 give 30. February gives 29 only when the year is divisible by 4 but not by 100, or
     * is divisible by 400; otherwise it gives 28. A month outside 1–12 leaves maxDay as it was.
     */
    public void updateMaxDay(int year, int month) {
        boolean leapYear = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
        for (int i = 1; i <= 12; i++) {
            switch (month) {
                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12:
                    maxDay = 31;
                    break;
                case 4:
                case 6:
                case 9:
                case 11:
                    maxDay = 30;
                    break;
                case 2:
                    maxDay = leapYear ? 29 : 28;
                    break;
                default:
                    break;
            }
        }
        // In the current month the day count is cut to today's day, so on the 9th only 01–09 are
        // offered and no later day can be picked.
        if (year == getCurrentYear() && month == getCurrentMonth()) {
            maxDay = getCurrentDay();
        }
    }

    // 设置日期
    public void setDate(int year, int month, int day) {
        // Values under 10 get a leading zero, so month 7 becomes "07" while day 15 stays "15".
        this.yearText = (year < 10 ? "0" : "") + year;
        this.monthText = (month < 10 ? "0" : "") + month;
        this.dayText = (day < 10 ? "0" : "") + day;

        this.dateSet = true;

        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
        // In the current year only months up to the current one are offered; any other year gets
        // all 12.
        maxMonth = year == getCurrentYear() ? getCurrentMonth() : 12;
        updateMaxDay(year, month);
    }

    public void onItemSelected(String str, DateWheelAdapter adapter) {

    }

    public int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public int getCurrentMonth() {
        // Calendar.MONTH is zero-based, so 1 is added to match the 1–12 numbering used throughout.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public int getCurrentDay() {
        // Calendar.DATE is the day of the month.
        return Calendar.getInstance().get(Calendar.DATE);
    }

    /**
     * Finds the wheel position of a year in the fillYears list by counting down from the current
     * year, so a year two back gives 2. A year above the current one, or at or below 1950, returns
     * the list size. The call also sets maxMonth for that year, which callers rely on before
     * fillMonths.
     */
    public int getYearIndex(int year) {
        maxMonth = year == getCurrentYear() ? getCurrentMonth() : 12;
        int index = 0;
        for (int i = getCurrentYear(); i > 1950; i--) {
            if (i == year) {
                break;
            }
            index++;
        }
        return index;
    }

    /**
     * First calls updateMaxDay for selectedYear and the given month, which leaves maxDay ready for
     * fillDays. It then counts up to the month and returns month − 1, so month 5 gives 4. The loop
     * stops below maxMonth, so month equal to maxMonth also yields maxMonth − 1, and any higher
     * month yields the same.
     */
    public int getMonthIndex(int month) {
        updateMaxDay(selectedYear, month);
        int index = 0;
        for (int i = 1; i < maxMonth; i++) {
            if (month == i) {
                break;
            }
            index++;
        }
        return index;
    }


    /**
     * Rebuilds the day list as two-digit strings from "01" up to maxDay; with 28 the last entry is
     * "28".
     */
    public void fillDays(int maxDay) {
        days.clear();
        for (int i = 1; i <= maxDay; i++) {
            days.add(i < 10 ? ("0" + i) : (i + ""));
        }
    }

    // 设置为今天
    public void setToToday() {
        // Goes through setDate, so dateSet becomes true and the month and day limits stop at
        // today.
        setDate(getCurrentYear(), getCurrentMonth(), getCurrentDay());
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Wheel adapter that shows the strings of one list through the item_datepicker layout. It
     * keeps the list it is given, and getItemsCount and getItemText read that list live.
     */
    private class DateWheelAdapter extends AbstractWheelTextAdapter {
        ArrayList<String> items;

        protected DateWheelAdapter(Context context,
                                   ArrayList<String> values, int currentItem, int maxsize, int minsize) {
            super(context, R.layout.item_datepicker);
            this.setItemTextResource(R.id.item_datepicker_txt);
            this.items = values;

        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            return view;
        }


        @Override
        protected CharSequence getItemText(int index) {
            return "" + items.get(index);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the confirm view reports the date; cancel falls through to the dismiss alone.
        switch (v.getId()) {
            case R.id.id_item_datepicker_confirm:
                if (listener != null) {
                    listener.onClick(dialogType, yearText, monthText, dayText);
                }
                break;
        }
        dismiss();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_datepicker);
        yearWheel = (WheelView)findViewById(R.id.id_datepicker_year);
        monthWheel = (WheelView)findViewById(R.id.id_datepicker_month);
        dayWheel = (WheelView)findViewById(R.id.id_datepicker_day);
        confirmView = (TextView) findViewById(R.id.id_item_datepicker_confirm);
        cancelView = (TextView) findViewById(R.id.id_item_datepicker_cancel);

        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        // Seeds the selected values, maxMonth and maxDay before any list is filled.
        if (!dateSet) setToToday();

        fillYears();
        // Calling getYearIndex here also sets maxMonth for the selected year before fillMonths
        // runs below.
        yearAdapter = new DateWheelAdapter(context, years, getYearIndex(selectedYear), maxTextSize, minTextSize);
        yearWheel.setVisibleItems(3);
        yearWheel.setViewAdapter(yearAdapter);
        yearWheel.setCurrentItem(getYearIndex(selectedYear));
        yearWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wview, int oldIndex, int newIndex) {
                String currentItemValue = (String) yearAdapter.getItemText(wview.getCurrentItem());
                yearText = currentItemValue;
                onItemSelected(yearText, yearAdapter);
                selectedYear = Integer.parseInt(yearText);

                // Called only for its side effect: it sets maxMonth for the new year before the
                // months are refilled.
                getYearIndex(selectedYear);
                fillMonths(maxMonth);

                // A new adapter over the refilled months list is set on the wheel, which starts at
                // "01".
                monthAdapter = new DateWheelAdapter(context, months, 0, maxTextSize, minTextSize);
                monthWheel.setVisibleItems(3);
                monthWheel.setViewAdapter(monthAdapter);
                monthWheel.setCurrentItem(0);

                // The month wheel may already sit on its first entry and not fire a change, so
                // the day list is rebuilt here for the new year as well.
                getMonthIndex(Integer.parseInt(months.get(0)));
                fillDays(maxDay);
                dayAdapter = new DateWheelAdapter(context, days, 0, maxTextSize, minTextSize);
                dayWheel.setVisibleItems(3);
                dayWheel.setViewAdapter(dayAdapter);
                dayWheel.setCurrentItem(0);
            }
        });
        yearWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheelView) {

            }

            @Override
            public void onScrollingFinished(WheelView wheelView) {
                String currentItemValue = (String) yearAdapter.getItemText(wheelView.getCurrentItem());
                onItemSelected(currentItemValue, yearAdapter);
            }
        });

        fillMonths(maxMonth);

        // Calling getMonthIndex also sets maxDay for the selected year and month, which fillDays
        // below uses.
        monthAdapter = new DateWheelAdapter(context, months, getMonthIndex(selectedMonth), maxTextSize, minTextSize);
        monthWheel.setVisibleItems(3);
        monthWheel.setViewAdapter(monthAdapter);
        monthWheel.setCurrentItem(getMonthIndex(selectedMonth));
        monthWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wview, int oldIndex, int newIndex) {
                String currentItemValue = (String) monthAdapter.getItemText(wview.getCurrentItem());
                monthText = currentItemValue;
                onItemSelected(monthText, monthAdapter);
                // Recomputes maxDay for the chosen month in the selected year, then rebuilds the
                // day wheel starting at "01".
                getMonthIndex(Integer.parseInt(monthText));
                fillDays(maxDay);

                dayAdapter = new DateWheelAdapter(context, days, 0, maxTextSize, minTextSize);
                dayWheel.setVisibleItems(3);
                dayWheel.setViewAdapter(dayAdapter);
                dayWheel.setCurrentItem(0);
            }
        });
        monthWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheelView) {

            }

            @Override
            public void onScrollingFinished(WheelView wheelView) {
                String currentItemValue = (String) monthAdapter.getItemText(wheelView.getCurrentItem());
                onItemSelected(currentItemValue, monthAdapter);
            }
        });

        fillDays(maxDay);
        // Day d sits at index d − 1, so day 15 is at index 14.
        dayAdapter = new DateWheelAdapter(context, days, selectedDay - 1, maxTextSize, minTextSize);
        dayWheel.setVisibleItems(3);
        dayWheel.setViewAdapter(dayAdapter);
        dayWheel.setCurrentItem(selectedDay - 1);
        dayWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wview, int oldIndex, int newIndex) {
                String currentItemValue = (String) dayAdapter.getItemText(wview.getCurrentItem());
                onItemSelected(currentItemValue, dayAdapter);
                // Only dayText changes here; the year and month texts keep their last values.
                dayText = currentItemValue;
            }
        });
        dayWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheelView) {

            }

            @Override
            public void onScrollingFinished(WheelView wheelView) {
                String currentItemValue = (String) dayAdapter.getItemText(wheelView.getCurrentItem());
                onItemSelected(currentItemValue, dayAdapter);
            }
        });

    }

    public static interface OnDateSelectedListener {
        /**
         * The first string carries the year even though the parameter is named dateString; all
         * three are the wheel texts.
         */
        void onClick(int dialogType, String dateString, String month, String day);
    }


}

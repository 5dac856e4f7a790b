/*
 * Shows the logged-in operator's uploaded records counted per day over a chosen date range, for a
 * category picked in the action-bar spinner. initData fills both date fields with today and wires
 * the spinner. Each spinner selection goes to loadStatisByType, which rebuilds the list adapter
 * with column weights and a mode, then runs one of two grouped SQL queries on the local database
 * and shows either the rows or a failure state. The date pickers write into the start and end
 * fields, and the search button checks that range before reloading with the last selected
 * category.
 */
package cn.com.elmelor.kdy.ui.activity;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.elmelor.kdy.adapter.ColorSpinnerAdapter;
import cn.com.elmelor.kdy.adapter.OrderStatisAdapter;
import cn.com.elmelor.kdy.base.BaseActivity;
import cn.com.elmelor.kdy.bean.StatisticsBean;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.view.layout.DatePickerDialog;
import cn.com.elmelor.kdy.utils.http.RequestPageAnimation;

import com.melnodex.lib.util.DateUtils;
import com.melnodex.lib.util.PrefsHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderStatisActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSelectedListener {

    private static final String TAG = OrderStatisActivity.class.getName();

    @ViewInject(R.id.id_actionbar_theme3_title)
    private TextView titleView;
    @ViewInject(R.id.id_actionbar_theme3_feature)
    private TextView featureView;
    @ViewInject(R.id.id_actionbar_theme3_spinner)
    private Spinner spinner;
    @ViewInject(R.id.id_order_statis_screen)
    private LinearLayout screenLayout;
    @ViewInject(R.id.id_order_statis_starttime)
    private TextView startTimeView;
    @ViewInject(R.id.id_order_statis_endtime)
    private TextView endTimeView;
    @ViewInject(R.id.id_order_statis_title)
    private LinearLayout titleLayout;
    @ViewInject(R.id.id_order_statis_list)
    private ListView listView;

    @ViewInject(R.id.id_order_statis_findtime)
    private TextView findTimeView;
    @ViewInject(R.id.id_order_statis_page)
    private RequestPageAnimation page;
    private OrderStatisAdapter statisAdapter;
    private ColorSpinnerAdapter spinnerAdapter;
    /**
     * Holds the last spinner position, so a date search reruns the same category; it starts at 0,
     * the first array entry.
     */
    private int selectedIndex = 0;

    /**
     * Replaces the list adapter on every category change, applying the same weights to the rows
     * and to the fixed header layout so the header columns line up with the row cells.
     */
    private void setupAdapter(float... weights) {
        statisAdapter = new OrderStatisAdapter(this);
        statisAdapter.setWeights(weights);
        listView.setAdapter(statisAdapter);
        statisAdapter.applyWeights(titleLayout);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_statis;
    }

    @Override
    public void initData() {
        titleView.setText(R.string.title_statis);
        featureView.setText(R.string.feature_history);
        initSpinner();
        // This first adapter has no weights; it is swapped out by setupAdapter as soon as a
        // category load runs.
        statisAdapter = new OrderStatisAdapter(this);
        listView.setAdapter(statisAdapter);
        // searchByDate parses these fields with the pattern yyyy-MM-dd, so a today string in
        // another format would end in the ParseException path and the search would do nothing.
        startTimeView.setText(DateUtils.getToday());
        endTimeView.setText(DateUtils.getToday());

        String time = startTimeView.getText().toString() + " ～ " + endTimeView.getText().toString();
        findTimeView.setText(time);

    }

    @Override
    @OnClick({R.id.id_actionbar_theme3_break, R.id.id_actionbar_theme3_feature,
            R.id.id_order_statis_starttime, R.id.id_order_statis_endtime, R.id.id_order_statis_search})
    public void setViewOnClickListen(View view) {
        switch (view.getId()) {
            case R.id.id_actionbar_theme3_break:
                finish();
                break;
            case R.id.id_actionbar_theme3_feature:
                // Toggles the filter panel; isShown is also false when an ancestor is hidden, so
                // in that case the click makes the panel VISIBLE.
                screenLayout.setVisibility(screenLayout.isShown() ? View.GONE : View.VISIBLE);
                break;
            case R.id.id_order_statis_starttime:
                // The ids 1001 and 1002 travel with the dialog and come back in onClick to pick
                // which field receives the date.
                showTimePicker(1001);
                break;
            case R.id.id_order_statis_endtime:
                showTimePicker(1002);
                break;
            case R.id.id_order_statis_search:
                searchByDate();
                break;
        }
    }

    private void showTimePicker(int id) {
        DatePickerDialog dateDialog = new DatePickerDialog(this, id);
        dateDialog.setOnDateSelectedListener(this);
        dateDialog.show();
    }

    @Override
    public void onClick(int id, String year, String month, String day) {
        // The parts are joined exactly as the dialog passes them; the result is later compared as
        // text in SQL and parsed with yyyy-MM-dd. Any id other than 1001 or 1002 is ignored.
        String time = year + "-" + month + "-" + day;
        switch (id) {
            case 1001:
                startTimeView.setText(time);
                break;
            case 1002:
                endTimeView.setText(time);
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        spinnerAdapter.setHighlightPosition(position);
        // Stored before loading so a later search reuses this category.
        selectedIndex = position;
        loadStatisByType(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Maps the position to column weights and an adapter mode. Positions 0, 2, 3 and 4 get weights
     * 1,0,2 with mode 2; position 1 gets 1.5,2,1 with mode 1; positions 5 and 6 get 2,0,1 and keep
     * the initial mode 3. Any other position sets mode 0 without rebuilding, so the previous
     * adapter stays in place.
     */
    private void loadStatisByType(int position) {
        int mode = 3;
        switch (position) {
            case 0:
            case 2:
            case 3:
            case 4:
                setupAdapter(1f, 0f, 2f);
                mode = 2;
                break;

            case 1:
                setupAdapter(1.5f, 2f, 1f);
                mode = 1;
                break;
            case 5:
            case 6:
                setupAdapter(2f, 0f, 1f);
                break;
            default:
                mode = 0;
                break;
        }
        statisAdapter.setMode(mode, position);
        // Only position 5 reads the problem table; every other position, including 6, reads
        // DDPPS_OPT_INFO.
        if (position==5) {
            queryProblemStatis();
        }else {
            queryOrderStatis(position);
        }
    }

    /**
     * Builds the SQL from a where 1=1 stem so each filter can start with "and". The three
     * placeholders are bound in order: operator name, start date, end date. Rows are grouped per
     * optDate with a count; SQLite returns classs from one row of each group.
     */
    private void queryOrderStatis(int position) {
        String st = startTimeView.getText().toString();
        String et = endTimeView.getText().toString();
        List<StatisticsBean> orderBeenService = new ArrayList<>();
        StringBuilder sb = new StringBuilder("");
        sb.append("select optDate,COUNT(optDate) AS countt,classs from DDPPS_OPT_INFO where 1=1");
        sb.append(" and isupload='1' ");
        sb.append(" and scanMan = ? ");
        sb.append(" and optDate >= ?");
        // The date bounds are inclusive text comparisons. The trailing "and " needs the switch
        // below to append a condition, which is why the default branch adds 1=1; position 6
        // reaches that branch and gets no scan-type filter.
        sb.append(" and optDate <= ? and ");
        switch (position) {
            case 0:
                sb.append("scanType='收件'");
                break;
            case 1:
                sb.append("scanType='发件'");
                break;
            case 2:
                sb.append("scanType='到件'");
                break;
            case 3:
                sb.append("scanType='派件'");
                break;
            case 4:
                sb.append("scanType='签收'");
                break;
            default:
                sb.append("1=1");
                break;
        }
        sb.append(" group by optDate ");

        LogUtils.i("数据sql" + sb.toString());
        try {
            // operator and dates are bound as parameters
            Cursor cursor = dbUtils.execQuery(new SqlInfo(sb.toString(),
                    String.valueOf(PrefsHelper.getString(this, "empname")), st, et));
            while (cursor.moveToNext()) {
                StatisticsBean statisticsBean = new StatisticsBean();
                statisticsBean.setOptDate(cursor.getString(cursor.getColumnIndex("optDate")));
                statisticsBean.setCount(cursor.getInt(cursor.getColumnIndex("countt")));
                statisticsBean.setClasss(cursor.getString(cursor.getColumnIndex("classs")));
                orderBeenService.add(statisticsBean);
                LogUtils.i("数据" + statisticsBean.toString());
            }
            cursor.close();
            LogUtils.i("数据成功");
        } catch (DbException e) {
            LogUtils.e("数据保存", e);
        }
        // An empty result and a DbException both end here with an empty list, so either way the
        // failure view shows and the adapter keeps its earlier items.
        if (orderBeenService != null && orderBeenService.size() > 0) {
            statisAdapter.setItems(orderBeenService);
            page.showContent();
            page.hideIntentChildren();
        } else {
            page.showFailure();
        }
    }

    /**
     * Same shape as queryOrderStatis, but it filters on registerMan in the problem table and
     * selects no classs column, so the beans leave classs unset.
     */
    private void queryProblemStatis() {
        String st = startTimeView.getText().toString();
        String et = endTimeView.getText().toString();
        List<StatisticsBean> orderBeenService = new ArrayList<>();
        StringBuilder sb = new StringBuilder("");

        sb.append("select optDate,COUNT(optDate) AS countt from problem where 1=1");
        sb.append(" and isupload='1' ");
        sb.append(" and registerMan = ? ");
        sb.append(" and optDate >= ?");
        sb.append(" and optDate <= ?");
        sb.append(" group by optDate ");

        LogUtils.i("数据sql" + sb.toString());
        try {
            // operator and dates are bound as parameters
            Cursor cursor = dbUtils.execQuery(new SqlInfo(sb.toString(),
                    String.valueOf(PrefsHelper.getString(this, "empname")), st, et));
            while (cursor.moveToNext()) {
                StatisticsBean statisticsBean = new StatisticsBean();
                statisticsBean.setOptDate(cursor.getString(cursor.getColumnIndex("optDate")));
                statisticsBean.setCount(cursor.getInt(cursor.getColumnIndex("countt")));
                orderBeenService.add(statisticsBean);
                LogUtils.i("数据" + statisticsBean.toString());
            }
            cursor.close();
            LogUtils.i("数据成功");
        } catch (DbException e) {
            LogUtils.e("数据保存", e);
        }
        if (orderBeenService != null && orderBeenService.size() > 0) {
            statisAdapter.setItems(orderBeenService);
            page.showContent();
            page.hideIntentChildren();
        } else {
            page.showFailure();
        }
    }

    private void searchByDate() {
        try {
            //获取输入的开始和结束的年月日 转化为字符串
            String time_start_string = startTimeView.getText().toString();
            String time_end_string = endTimeView.getText().toString();
            String time_range = time_start_string + " ～ " + time_end_string;

            //设置日期格式
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            Date mParseStartTime = df.parse(time_start_string);
            Date mParseEndTime = df.parse(time_end_string);
            LogUtils.i("mParseStartTime = " + mParseStartTime.getTime());
            LogUtils.i("mParseEndTime = " + mParseEndTime.getTime());

            // The limit is 30 days of 24 hours: 30 × 86,400,000 = 2,592,000,000 ms. Dates 30 days
            // apart give exactly that value and pass, because the check is strictly greater; 31
            // days apart fail.
            long diff = Math.abs(mParseEndTime.getTime() - mParseStartTime.getTime());
            // 30 days in milliseconds
            long thirtyDaysMillis = 2592000000L;
            long mDays = Math.abs(thirtyDaysMillis);
            String msg = "";
            // The reversed-order check runs first, so the absolute difference only limits ranges
            // that are already in order.
            if (mParseEndTime.getTime() < mParseStartTime.getTime()) {
                msg = "开始日期大于结束日期,格式非法!";
            } else if (diff > mDays) {
                msg = "只能选择一个月内的时间";
            } else {
                // The shown range label changes only for a valid range, and the reload uses the
                // stored category rather than rereading the spinner.
                findTimeView.setText(time_range);
                loadStatisByType(selectedIndex);
                return;
            }
            // Only the two validation messages are toasted; a parse failure prints a stack trace
            // and shows nothing to the user.
            showToast(msg);
        } catch (ParseException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void initSpinner() {
        // Array positions must line up with the position cases in loadStatisByType and
        // queryOrderStatis.
        String[] items = getResources().getStringArray(R.array.order_statis_array);

        spinnerAdapter = new ColorSpinnerAdapter(this, R.layout.spinner_checked_text1, items);
        spinnerAdapter.setTextSize(17);

        spinner.setAdapter(spinnerAdapter);
        // Android's Spinner normally reports its initial selection after layout, and that callback
        // triggers the first query with today's dates.
        spinner.setOnItemSelectedListener(this);
    }
}

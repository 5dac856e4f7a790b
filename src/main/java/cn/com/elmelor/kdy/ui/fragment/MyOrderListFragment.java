/*
 * Shows a paged, pull-to-refresh list of orders for one status, fetched by POST with a status
 * code, page index, page size and a begin/end time window. The fragment argument picks the status
 * code. The date controls (quick buttons, start and end pickers, reset) only rewrite beginTime,
 * endTime2 and the labels. A request runs on OK, on pull-down, on scrolling to the bottom, when
 * the page becomes visible again, or at start for status 1. Each successful non-empty page goes
 * through appendOrders, which advances pageIndex, so pageIndex is the shared cursor that the date
 * setters and refresh paths reset to 1.
 */
package cn.com.elmelor.kdy.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import cn.com.elmelor.kdy.adapter.OrderMessageAdapter2;
import cn.com.elmelor.kdy.base.BaseFragment;
import cn.com.elmelor.kdy.bean.MyOrderItemBean;
import cn.com.elmelor.kdy.bean.MyOrderListBean;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.contacts.CommonConstant;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.activity.WzldActivity;
import cn.com.elmelor.kdy.ui.view.layout.DatePickerDialog;
import cn.com.elmelor.kdy.utils.DataSyncUtils;
import cn.com.elmelor.kdy.utils.AppUtil;
import cn.com.elmelor.kdy.utils.TimeUtils;
import cn.com.elmelor.kdy.utils.http.HttpHelper;

import com.alibaba.fastjson.JSONObject;
import com.melnodex.lib.util.DateUtils;
import com.melnodex.lib.util.DialogUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 我的订单
 * Use the {@link MyOrderListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MyOrderListFragment  extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, OrderMessageAdapter2.OnOrderActionListener, DatePickerDialog.OnDateSelectedListener {
    /**
     * Bound by xUtils view injection; its text holds the "begin - end" label that showTimeRange
     * writes and updateTimeLabel splits on "-", and tapping it toggles the quick range panel.
     */
    @ViewInject(R.id.time_detail_time_search)
    private TextView timeDetailTimeSearch;
    /**
     * Its text is the title of the last chosen sort item; the menu listener compares against it to
     * ignore picking the same order again.
     */
    @ViewInject(R.id.time_descending_search)
    private TextView timeDescendingSearch;
    @ViewInject(R.id.quick_time_search)
    private LinearLayout quickTimeSearch;
    @ViewInject(R.id.quick_today)
    private TextView quickToday;
    @ViewInject(R.id.quick_three_day)
    private TextView quickThreeDay;
    @ViewInject(R.id.quick_seven_day)
    private TextView quickSevenDay;
    /**
     * Start and end labels; tapping them opens the date picker with flag 9 or 16, which comes back
     * to onClick(int, ...).
     */
    @ViewInject(R.id.start_time)
    private TextView startTime;
    @ViewInject(R.id.end_time)
    private TextView endTime;
    @ViewInject(R.id.button_reset)
    private TextView buttonReset;
    @ViewInject(R.id.button_ok)
    private TextView buttonOk;
    @ViewInject(R.id.list_data)
    private ListView listData;
    @ViewInject(R.id.no_data)
    private TextView noData;
    @ViewInject(R.id.swipeLayout)
    private SwipeRefreshLayout swipeLayout;
    /**
     * Shown only after a page loads while statusCode is 3; its click case does nothing.
     */
    @ViewInject(R.id.all_print)
    private Button allPrint;
    //    排序方式菜单
    private PopupMenu sortMenu;
    /**
     * Built over the same orders list instance, so every change to orders is followed by setOrders
     * to redraw.
     */
    private OrderMessageAdapter2 adapter;
    //    正在执行加载
    private boolean loading = false;

    /**
     * Read from the "param1" argument and mapped by initStatusCode; "pending", "toPrint" and
     * "okOrder" are the recognised values.
     */
    private String orderType;

    /**
     * Backing list for the adapter: cleared when page 1 arrives, appended per page, sorted in
     * place by the menu, and trimmed after a detail result.
     */
    private List<MyOrderItemBean> orders = new ArrayList<>();

    //    是否第一次加载
    private boolean firstLoad = true;

    // 列表选中位置下标
    private int selectedPosition = 0;

    /**
     * Sent as orderStatusCode: 1 by default and for "pending", 3 for "toPrint", 4 for "okOrder".
     */
    private int statusCode=1;
    /**
     * Next page to request, starting at 1; only appendOrders increments it, and refresh,
     * visibility and the date setters reset it to 1.
     */
    private int pageIndex=1;
    private int pageSize=20;

    /**
     * Full timestamp bounds sent to the server; they stay empty until setTimeRange runs and are
     * kept apart from the endTime view field.
     */
    private String beginTime="";
    private String endTime2="";

    /**
     * Orders newer create_date first; both dates are parsed on every comparison.
     */
    private Comparator<MyOrderItemBean> descendingComparator = new Comparator<MyOrderItemBean>() {
        @Override
        public int compare(MyOrderItemBean obj1, MyOrderItemBean obj2) {
            Date date1= TimeUtils.parseDateTime(obj1.getCreate_date());
            Date date2= TimeUtils.parseDateTime(obj2.getCreate_date());
            // Explicit branches instead of subtracting the long millisecond values avoid an int
            // cast that could overflow or flip the sign.
            if (date1.getTime() > date2.getTime()){
                return -1;
            }
            if (date1.getTime() < date2.getTime()){
                return 1;
            }
            return 0;
        }
    };

    /**
     * Mirror of descendingComparator: older create_date first.
     */
    private Comparator<MyOrderItemBean> ascendingComparator = new Comparator<MyOrderItemBean>() {
        @Override
        public int compare(MyOrderItemBean obj1, MyOrderItemBean obj2) {
            Date date1= TimeUtils.parseDateTime(obj1.getCreate_date());
            Date date2= TimeUtils.parseDateTime(obj2.getCreate_date());
            if (date1.getTime() > date2.getTime()){
                return 1;
            }
            if (date1.getTime() < date2.getTime()){
                return -1;
            }
            return 0;
        }
    };

    /**
     * The value stored under "param1" is read back in initData to choose the status code.
     */
    public static MyOrderListFragment newInstance(String param1) {
        MyOrderListFragment fragment = new MyOrderListFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 设置快捷操作栏背景颜色
     */
    private void highlightQuickButton(int position, boolean datePicker) {

        // All three are cleared first so at most one stays blue. With datePicker false, as from
        // the picker callbacks, none does. Positions 1, 2 and 3 map to today, three-day and
        // seven-day.
        quickToday.setBackgroundColor(getResources().getColor(R.color.search_bg_color));
        quickThreeDay.setBackgroundColor(getResources().getColor(R.color.search_bg_color));
        quickSevenDay.setBackgroundColor(getResources().getColor(R.color.search_bg_color));
        if (!datePicker) {
            return;
        }
        if (position == 1) {
            quickToday.setBackgroundColor(getResources().getColor(R.color.dodgerblue));
        }
        if (position == 2) {
            quickThreeDay.setBackgroundColor(getResources().getColor(R.color.dodgerblue));
        }
        if (position == 3) {
            quickSevenDay.setBackgroundColor(getResources().getColor(R.color.dodgerblue));
        }
    }

    /**
     * 显示排序方式菜单
     */
    private void showSortMenu(View view) {
        // Built lazily once and reused; onDestroy drops it.
        if (sortMenu == null) {
            sortMenu = new PopupMenu(getActivity(), view);
            getActivity().getMenuInflater().inflate(R.menu.menu_order_sort_type, sortMenu.getMenu());
            sortMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    //选中后值不变
                    if (timeDescendingSearch.getText().equals(item.getTitle())) {
                        // Choosing the item already shown skips re-sorting.
                        return false;
                    }
                    switch (item.getItemId()) {
                        case R.id.popup_time_down:
                            timeDescendingSearch.setText(item.getTitle());
                            // The label changes even when nothing is loaded; with an empty list it
                            // returns before touching the adapter.
                            if (orders.size() > 0){
                                Collections.sort(orders, descendingComparator);
                            }else {
                                return false;
                            }
                            break;
                        case R.id.popup_time_up:
                            timeDescendingSearch.setText(item.getTitle());
                            if (orders.size() > 0){
                                Collections.sort(orders, ascendingComparator);
                            }else {
                                return false;
                            }
                            break;
                        default:
                            return false;
                    }
                    // Sorting covers only the pages loaded so far; pages appended later go to the
                    // end in server order.
                    adapter.setOrders(orders);
                    return false;
                }
            });
        }
        sortMenu.show();
    }

    /**
     * 设置时间段
     */
    private void setTimeRange(String beginTime, String endTime) {
        // An empty argument leaves that bound unchanged, which lets the picker callbacks set one
        // side by passing "" for the other. A day D becomes "D 00:00:00" or "D 23:59:59", so both
        // bounds cover whole days.
        if (!TextUtils.isEmpty(beginTime)) {
            this.beginTime = beginTime + " 00:00:00";
        }
        if (!TextUtils.isEmpty(endTime)) {
            this.endTime2 = endTime + " 23:59:59";
        }
    }

    /**
     * 刷新或加载更多后添加订单到列表
     */
    private void appendOrders(List<MyOrderItemBean> payOrders) {
        // Page 1 replaces the list, while later pages extend it.
        if (pageIndex == 1) {
            orders.clear();
        }
        listData.setVisibility(View.VISIBLE);
        noData.setVisibility(View.GONE);
        if (statusCode == 3) {
            allPrint.setVisibility(View.VISIBLE);
        } else {
            allPrint.setVisibility(View.GONE);
        }
        // Advanced only after a non-empty successful page, so an empty or failed response leaves
        // the same page to be asked again.
        pageIndex++;
        for (MyOrderItemBean mBean : payOrders) {
            orders.add(mBean);
        }
        adapter.setOrders(orders);
    }

    /**
     * 更新时间段显示区
     *
     * @param isStart   true：起始时间
     * @param fomatDate 格式化后的时间段
     */
    private void updateTimeLabel(boolean isStart, String year, String fomatDate) {
        // Relies on showTimeRange's "begin - end" format: the text before the first "-" is kept as
        // the begin part and the text after it as the end part, and only the chosen side is
        // rebuilt as "first.second".
        String[] dates = timeDetailTimeSearch.getText().toString().split("-");
        if (isStart) {
            timeDetailTimeSearch.setText(year + "." + fomatDate + " -" + dates[1]);
        } else {
            timeDetailTimeSearch.setText(dates[0] + "- " + year + "." + fomatDate);
        }
    }

    /**
     * 快捷区选项被点击时设置时间段
     */
    private void applyQuickRange(int i) {
        String startTime;
        // i counts days back from today: 0 for today, 2 for the three-day button (today plus two
        // earlier days), 6 for seven days.
        if (i == 0) {
            showTimeRange(DateUtils.getTodayShort(), DateUtils.getTodayShort());
            startTime = DateUtils.getToday();
        } else {
            showTimeRange(DateUtils.getShortDateBefore(i), DateUtils.getTodayShort());
            startTime = DateUtils.getDateBefore(i);
        }
        setStartTimeText(startTime);
        // The window runs from i days back through today, padded to whole days by setTimeRange.
        setTimeRange(DateUtils.getDateBefore(i), DateUtils.getToday());
        setEndTimeText(DateUtils.getToday());
    }

    /**
     * 显示按日期段查询的提示文字
     *
     * @param begin 开始时间
     * @param end   结束时间
     */
    private void showTimeRange(String begin, String end) {
        timeDetailTimeSearch.setText(begin + " - " + end);
    }

    /**
     * 显示日期选择器
     *
     * @param type 要传递给回调方法的值
     */
    private void showDatePicker(int type) {
        // type is handed back as the flag of onClick(int, ...): 9 for start, 16 for end.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), type);
        datePickerDialog.setOnDateSelectedListener(this);
        datePickerDialog.show();
    }

    /**
     * 更新起始时间显示区
     */
    private void setStartTimeText(String dateFormat) {
        startTime.setText("开始  " + dateFormat);
        // Any range change restarts paging, so the next request asks for page 1 and appendOrders
        // clears the old list.
        pageIndex = 1;
    }

    /**
     * An unrecognised orderType leaves statusCode at its default of 1; the window then defaults to
     * today.
     */
    private void initStatusCode(){
        if("pending".equals(orderType)){
            statusCode=1;
        }else if("toPrint".equals(orderType)){
            statusCode=3;
        }else if("okOrder".equals(orderType)){
            statusCode=4;
        }
        setTimeRange(DateUtils.getToday(),DateUtils.getToday());
    }

    /**
     * 更新结束时间显示区
     */
    private void setEndTimeText(String dateFormat) {
        endTime.setText("结束  " + dateFormat);
        pageIndex = 1;
    }

    /**
     * 重置时间段
     */
    private void resetTimeRange() {
        // Only labels and pageIndex change here; beginTime and endTime2 are untouched, which is
        // why button_reset also calls setTimeRange.
        showTimeRange(DateUtils.getTodayShort(), DateUtils.getTodayShort());
        setStartTimeText(DateUtils.getToday());
        setEndTimeText(DateUtils.getToday());
    }

    /**
     * 绑定点击事件监听器
     */
    private void bindClickListeners() {
        timeDetailTimeSearch.setOnClickListener(this);
        timeDescendingSearch.setOnClickListener(this);
        quickToday.setOnClickListener(this);
        quickThreeDay.setOnClickListener(this);
        quickSevenDay.setOnClickListener(this);
        startTime.setOnClickListener(this);
        endTime.setOnClickListener(this);
        buttonReset.setOnClickListener(this);
        buttonOk.setOnClickListener(this);
        allPrint.setOnClickListener(this);
    }

    /**
     * 无数据，显示空白提醒
     */
    private void showEmptyState() {
        // The loaded orders stay in the list while it is hidden. Swipe is re-enabled so the user
        // can pull to retry even if the scroll listener had turned it off.
        listData.setVisibility(View.GONE);
        noData.setVisibility(View.VISIBLE);
        allPrint.setVisibility(View.GONE);
        swipeLayout.setEnabled(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_my_order_list;
    }

    /**
     * The arguments are sent as given, but the callbacks below read the pageIndex field, which
     * appendOrders may have advanced by then.
     */
    public void requestOrders(int orderCode, int pageIndex, int pageSize, String beginTime, String endTime) {
        RequestParams requestParams = new RequestParams();
        String params = DataSyncUtils.newParams().add("orderStatusCode", orderCode).add("pageIndex", pageIndex).add("pageSize", pageSize).add("beginTime", beginTime).add("endTime", endTime).conversionParams22();

        // Only onRefresh sets loading, so a pull-down uses the swipe spinner alone and every other
        // path shows the progress dialog.
        if (!loading) {
            showProgressDialog(true);
        }

        HttpHelper.getInstance().sendJson(HttpRequest.HttpMethod.POST, ApiUrls.ordersRootUrl, params, requestParams, new HttpHelper.HttpCallback() {

            @Override
            public void onSuccess(String result) {
                //关闭加载动画
                dismissProgressDialog();
                // Both indicators and loading are reset on success and error alike, before the
                // body is parsed.
                swipeLayout.setRefreshing(false);
                loading = false;

                try {
                    MyOrderListBean userOrdersList = JSONObject.parseObject(result, MyOrderListBean.class);
                    // A response counts as data only with code 200 and a non-empty results list.
                    // Otherwise page 1 shows the empty view, and a later page shows "no more data"
                    // while keeping pageIndex, so the next bottom scroll asks for that page again.
                    if (userOrdersList.getCode() == 200 && userOrdersList.getResults().size() > 0) {
                        appendOrders(userOrdersList.getResults());
                    } else if (pageIndex == 1) {
                        //第一页无数据时显示空白提醒
                        showEmptyState();
                    } else {
                        showLongToast("无更多数据");
                    }
                } catch (Exception e) {
                    // A parse failure or a null results list lands here; the empty view appears
                    // only for page 1, and the toast shows the exception text.
                    if (pageIndex == 1) {
                        //第一页无数据时显示空白提醒
                        showEmptyState();
                    }
                    showLongToast("数据解析异常"+e.toString());
                }
            }

            @Override
            public void onError(Exception error, String msg) {
                //关闭加载动画
                dismissProgressDialog();
                swipeLayout.setRefreshing(false);
                loading = false;
                // On a failed request, page 1 falls back to the empty view and later pages keep
                // what is already shown.
                if (pageIndex == 1) {
                    //第一页无数据时显示空白提醒
                    showEmptyState();
                }
                showLongToast("数据请求异常，稍后重试！");
            }


        });
    }


    /**
     * Holds the number across the permission round trip so onRequestPermissionsResult can resume
     * the call.
     */
    private String pendingPhone;

    @Override
    public void onPhoneCall(String phone) {
        // Empty or null numbers stop here with a toast.
        if (TextUtils.isEmpty(phone)) {
            showLongToast("电话号码为空，无法拨号！");
            return;
        }

        pendingPhone = phone;

        // 1.检查是否已经获取到这个权限
        if (!AppUtil.requestPermission(getActivity(), "android.permission.CALL_PHONE", 1)) {
            // When requestPermission returns false, the flow stops. Request code 1 matches the
            // case in onRequestPermissionsResult, which re-enters this method with pendingPhone.
            return;
        }
        DialogUtils.showConfirmDialog(getActivity(), "", "您确定拨打" + phone + " 吗?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_CALL places the call directly rather than opening the dialer, which is
                // why CALL_PHONE is needed.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        // Without arguments, statusCode stays 1 and beginTime and endTime2 stay empty, since
        // initStatusCode is skipped.
        if (getArguments() != null) {
            orderType = getArguments().getString("param1");
            initStatusCode();
        }
        resetTimeRange();
        bindClickListeners();
        swipeLayout.setOnRefreshListener(this);
        // Colour of the pull-to-refresh spinner.
        swipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        listData.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        //滚动到底部时加载下一页
                        if (listData.getLastVisiblePosition() == listData.getCount() - 1) {
                            requestOrders(statusCode,pageIndex,pageSize,beginTime,endTime2);
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //判断滚动到顶部
                if (firstVisibleItem == 0) {
                    // Swipe refresh is allowed only when the first row sits exactly at the top, so
                    // dragging down inside the list scrolls it instead of refreshing.
                    View firstVisibleItemView = listData.getChildAt(0);
                    if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                        swipeLayout.setEnabled(true);
                        return;
                    }
                }
                swipeLayout.setEnabled(false);

            }
        });

        // this receives the adapter's order taps and phone-call requests.
        adapter = new OrderMessageAdapter2(getContext(), orders, this);
        listData.setAdapter(adapter);
        // Only status 1 loads at start; the other statuses wait for OK or for setUserVisibleHint
        // after the first resume.
        if (statusCode==1){
            requestOrders(statusCode,pageIndex,pageSize,beginTime,endTime2);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 153 is the request code used when opening WzldActivity. On result 152, for status 1, the
        // tapped order is removed locally; an out-of-range position, for example after the list
        // was reloaded, is swallowed by the catch.
        if (requestCode == 153
                && resultCode == 152) {
            //从详情页返回的结果
            try {
                if (statusCode == 1) {
                    orders.remove(selectedPosition);
                    adapter.setOrders(orders);
                }
            } catch (Exception e) {
            }
        }

    }

    @Override
    public void onClick(int flag, String year, String fomatDate, String day) {
        // Joined with "-" as year-fomatDate-day before being padded by setTimeRange.
        String date = year + "-" + fomatDate + "-" + day;
        switch (flag) {
            // 9 and 16 are the flags given to showDatePicker for the start and end pickers.
            case 9:
                //开始
                setTimeRange(date, "");
                setStartTimeText(date);
                // A manual pick clears the quick-range highlight.
                highlightQuickButton(0, false);
                updateTimeLabel(true, fomatDate, day);
                break;
            case 16:
                //结束
                setTimeRange("", date);
                setEndTimeText(date);
                highlightQuickButton(0, false);
                updateTimeLabel(false, fomatDate, day);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.time_detail_time_search:
                // Toggles the quick range panel.
                if (quickTimeSearch.getVisibility() == View.GONE) {
                    quickTimeSearch.setVisibility(View.VISIBLE);
                } else {
                    hideQuickTimeSearch();
                }
                break;
            case R.id.time_descending_search:
                showSortMenu(v);
                hideQuickTimeSearch();
                break;
            case R.id.quick_today:
                highlightQuickButton(1, true);
                // 0, 2 and 6 days back give today, three-day and seven-day windows.
                applyQuickRange(0);
                break;
            case R.id.quick_three_day:
                highlightQuickButton(2, true);
                applyQuickRange(2);
                break;
            case R.id.quick_seven_day:
                highlightQuickButton(3, true);
                applyQuickRange(6);
                break;
            case R.id.start_time:
                showDatePicker(9);
                break;
            case R.id.end_time:
                showDatePicker(16);
                break;
            case R.id.button_reset:
                //重置
                resetTimeRange();
                // Restores today's window, because resetTimeRange only updates labels.
                setTimeRange(DateUtils.getToday(),DateUtils.getToday());
                break;
            case R.id.button_ok:
                hideQuickTimeSearch();
                //确定，请求数据
                requestOrders(statusCode,pageIndex,pageSize,beginTime,endTime2);
                break;
            case R.id.all_print:
                break;
        }
    }

    private void hideQuickTimeSearch() {
        // Null-checked because setUserVisibleHint can run before the views are injected.
        if (quickTimeSearch != null && quickTimeSearch.getVisibility() == View.VISIBLE) {
            quickTimeSearch.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view, MyOrderItemBean order, int position) {
        // Remembered so onActivityResult can remove this row.
        selectedPosition = position;
        Intent intent = new Intent(getActivity(), WzldActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(CommonConstant.orderMessageKey, order);
        bundle.putInt(CommonConstant.orderTypeKey, statusCode);
        intent.putExtras(bundle);

        // 153 must match the check in onActivityResult.
        startActivityForResult(intent,153);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sortMenu != null) {
            // Lets showSortMenu build a new menu next time.
            sortMenu = null;
        }
    }

    //刷新事件
    @Override
    public void onRefresh() {
        // Restarts at page 1 so appendOrders replaces the list; loading suppresses the progress
        // dialog.
        pageIndex=1;
        loading = true;
        requestOrders(statusCode,pageIndex,pageSize,beginTime,endTime2);
        // The spinner is stopped here as well as in the callbacks.
        swipeLayout.setRefreshing(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Case 1 matches the request code used in onPhoneCall. An empty permissions array
                // falls to the else branch and re-enters onPhoneCall, which checks the permission
                // again.
                if (permissions.length != 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // 权限被拒绝
                    showLongToast("请允许拨号权限后再试");
                } else {
                    // 权限通过
                    onPhoneCall(pendingPhone);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After the first resume, becoming visible triggers a reload in setUserVisibleHint.
        firstLoad = false;
    }

    @Override
    public void setUserVisibleHint(boolean isTrue) {
        super.setUserVisibleHint(isTrue);
        boolean aVisibleHint = getUserVisibleHint();
        Log.d("setUserVisibleHint", aVisibleHint + " 页面可见");
        // Becoming visible hides the quick range panel. After the first resume, it also reloads
        // from page 1 with the current window.
        if (aVisibleHint) {
            hideQuickTimeSearch();
        }
        if (aVisibleHint && !firstLoad) {
            pageIndex = 1;
            requestOrders(statusCode,pageIndex,pageSize,beginTime,endTime2);
        }
    }
}

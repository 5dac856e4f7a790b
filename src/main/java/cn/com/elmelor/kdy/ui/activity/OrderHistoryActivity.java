/*
 * Shows the logged-in employee's scan records from the local database in a pull-to-refresh list,
 * ten rows a page, with a filter panel that is created the first time it is opened. initData reads
 * the employee name and runs an unfiltered first load. Pull-down, pull-up and the panel's find
 * button all go through reloadOrders, which turns the panel's choices into extra SQL conditions
 * and passes them to loadOrders. loadOrders fetches one page, appends it to orderList and switches
 * between the list and the failure view. All these paths share pageIndex, which loadOrders rolls
 * back when a page is empty or fails.
 */
package cn.com.elmelor.kdy.ui.activity;

import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.elmelor.kdy.adapter.ColorSpinnerAdapter;
import cn.com.elmelor.kdy.adapter.OrderHistoryAdapter;
import cn.com.elmelor.kdy.base.BaseActivity;
import cn.com.elmelor.kdy.bean.OrderHistoryBean;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.task.OnItemClickListener2;
import cn.com.elmelor.kdy.utils.http.RequestPageAnimation;
import cn.com.elmelor.kdy.utils.StrUtil;
import cn.com.elmelor.kdy.utils.AppUtil;

import com.melnodex.lib.util.PrefsHelper;
import com.melnodex.lib.ui.pulltorefresh.library.PullToRefreshBase;
import com.melnodex.lib.ui.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class OrderHistoryActivity extends BaseActivity implements OnItemClickListener2 {
    /**
     * Read from preferences under "empname" in initData; each query returns only rows whose
     * scanMan equals this value.
     */
    private String employeeName;
    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView titleView;
    @ViewInject(R.id.id_actionbar_theme1_feature)
    private TextView featureView;
    @ViewInject(R.id.id_order_history_screen)
    private ViewStub screenStub;
    @ViewInject(R.id.id_order_history_list)
    private PullToRefreshListView listView;
    @ViewInject(R.id.id_order_history_page)
    private RequestPageAnimation pageAnimation;
    /**
     * The same list instance is held by orderAdapter; pages pile up here and it is emptied only
     * when a load starts at page 0.
     */
    private List<OrderHistoryBean> orderList;
    private OrderHistoryAdapter orderAdapter;
    /**
     * Zero-based; each page is 10 rows, so the SQL offset is pageIndex * 10.
     */
    private int pageIndex;//页码
    private Spinner typeSpinner;//快件类型
    private Spinner stateSpinner;//快件状态
    private ColorSpinnerAdapter typeAdapter;//快件类型适配器
    private ColorSpinnerAdapter stateAdapter;//快件状态适配器
    private EditText numberEditText;
    /**
     * Null until the filter panel is first opened; toggleScreen uses this to decide between
     * inflating the stub and toggling visibility.
     */
    private View screenView;
    /**
     * Both directions wait 500 ms, load, then call onRefreshComplete to end the list's refresh
     * state.
     */
    PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Start over from the first page; any filter already chosen in the panel still
                    // applies, because reloadOrders reads it again.
                    pageIndex = 0 ;
                    orderList.clear();
                    reloadOrders();
                    listView.onRefreshComplete();
                }
            }, 500);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            LogUtils.i("上拉加载");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If this next page is empty or fails, loadOrders decrements pageIndex again,
                    // so the next pull asks for the same page.
                    pageIndex++;
                    reloadOrders();
                    listView.onRefreshComplete();
                }
            }, 500);
        }
    };

    /**
     * Holds only the rows of the current query; it is cleared at the start of each load and copied
     * into orderList only when non-empty.
     */
    private List<OrderHistoryBean> pageItems=new ArrayList<OrderHistoryBean>();
    @Override
    public int getLayoutId() {
        return R.layout.activity_order_history;
    }

    @Override
    public void initData() {
        titleView.setText(R.string.title_history);
        featureView.setText(R.string.feature_history);
        employeeName= PrefsHelper.getString(this, "empname");
        LogUtils.i("员工名称mEmpName:" + employeeName);
        orderList=new ArrayList<OrderHistoryBean>();
        orderAdapter = new OrderHistoryAdapter(this,orderList);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(refreshListener);
        listView.setAdapter(orderAdapter);
        orderAdapter.setListener(this);
        // No filter conditions yet, and pageIndex is still 0, so this fetches the newest ten rows.
        loadOrders(new StringBuffer());

    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @OnClick({R.id.id_actionbar_theme1_break, R.id.id_actionbar_theme1_feature})
    @Override
    public void setViewOnClickListen(View view) {
        switch (view.getId()) {
            case R.id.id_actionbar_theme1_break:
                finish();
                break;
            case R.id.id_actionbar_theme1_feature:
                //在标题栏右方添加筛选控件
                toggleScreen();
                break;
        }

    }

    /**
     * sb is appended right after the employee match, so it must be empty or start with " and".
     */
    private void loadOrders(StringBuffer sb) {
        if(pageIndex==0){
            orderList.clear();
        }
        pageItems.clear();
        String whereSql=sb.toString();
        try {
            //转义单引号，避免拼接进SQL时被注入
            String safeName = employeeName == null ? null : employeeName.replace("'", "''");
            // Six tables are merged with UNION after renaming their columns to one shape, so the
            // outer filter and sort use common names; UNION also drops rows identical in all eight
            // columns. For pageIndex 2 the tail is "limit 20,10", rows 21 to 30 by newest
            // uploadtime.
            String sql="select * from (" +
                    "select d.id,d.scanDate,d.uploadtime,d.scanType,d.billCode,d.remark,d.isupload,d.scanMan from DDPPS_OPT_INFO AS d " +
                    "union " +
                    "select c.id,c.SCAN_DATE as scanDate,c.uploadtime,c.scanType,c.BILL_CODE as billCode,c.remark,c.isupload,c.SCAN_MAN as scanMan from DDPPS_CHECK AS c " +
                    "union " +
                    "select  p.id,p.opTime as scanDate,p.uploadtime,p.problemType as scanType,p.billCode,p.remark,p.isupload,p.registerMan as scanMan from problem AS p " +
                    "union " +
                    "select  liu.id,liu.scanDate,liu.uploadtime,liu.scanType,liu.billCode,liu.remark,liu.isupload,liu.scanMan from LCJ_INFO AS liu " +
                    "union " +
                    "select  zj.id,zj.scanDate,zj.uploadtime,zj.scanType,zj.billCode,zj.remark,zj.isupload,zj.scanMan from ZJ_INFO AS zj " +
                    "union " +
                    "select lu.id,lu.optTime as scanDate,lu.uploadtime,lu.scanType,lu.billCode,lu.remark,lu.isupload,lu.scanMan from DDPPS_LUDAN AS lu " +
                    ") mytable  where scanMan = '"+safeName+"' " +whereSql+
                    " order by uploadtime desc limit "+pageIndex*10+",10";
            Cursor c=dbUtils.execQuery(sql);
            while (c.moveToNext()) {
                String id=c.getString(c.getColumnIndex("id"));
                String scanDate=c.getString(c.getColumnIndex("scanDate"));
                String uploadtime=c.getString(c.getColumnIndex("uploadtime"));
                String scanType=c.getString(c.getColumnIndex("scanType"));
                String billCode=c.getString(c.getColumnIndex("billCode"));
                String remark=c.getString(c.getColumnIndex("remark"));
                int isupload=c.getInt(c.getColumnIndex("isupload"));
                OrderHistoryBean orderHistoryBean=new OrderHistoryBean();
                orderHistoryBean.setId(id);
                // The shown date comes from uploadtime, falling back to scanDate when uploadtime
                // is empty.
                if(StrUtil.isEmpty(uploadtime)){
                    orderHistoryBean.parseDateInfo(scanDate);
                }else{
                    orderHistoryBean.parseDateInfo(uploadtime);
                }
                orderHistoryBean.setScanType(scanType);
                orderHistoryBean.setBillCode(billCode);
                orderHistoryBean.setRemark(remark);
                orderHistoryBean.setIsupload(isupload);
                pageItems.add(orderHistoryBean);

            }
            c.close();
        } catch (DbException e) {
            e.printStackTrace();
            // Roll the counter back so a later pull-up retries this page; rows already listed
            // stay, and the failure view appears only if nothing is listed.
            if(pageIndex>0){
                pageIndex--;
            }
            showToast("数据加载失败");
            if(orderList.size()==0){
                pageAnimation.showFailure();
            }
            return;
        }
        if(pageItems.size()>0){
            orderList.addAll(pageItems);
            orderAdapter.setOrders(orderList);
        }else{
            // An empty page leaves the list as it was and returns the counter to the last page
            // that had rows; at page 0 it stays 0.
            if(pageIndex>0){
                pageIndex--;
            }
            showToast("没有更多数据");
        }
        if(orderList.size()==0){
            pageAnimation.showFailure();
        }else{
            pageAnimation.hideIntentChildren();
            pageAnimation.showContent();
        }
    }

    //筛选
    private void toggleScreen() {
        // The first call inflates the stub, which also makes the panel visible, and wires its
        // controls once; later calls only flip visibility and keep the chosen filters.
        if (screenView == null) {
            screenView = screenStub.inflate();
            typeSpinner = (Spinner) screenView.findViewById(R.id.id_order_screen_spinner1);//快件类型s
            stateSpinner = (Spinner) screenView.findViewById(R.id.id_order_screen_spinner2);//快件状态
            //筛选快件类型适配器
            String[] typeArray = getResources().getStringArray(R.array.history_array);
            typeAdapter = new ColorSpinnerAdapter(this,typeArray );
            typeSpinner.setAdapter(typeAdapter);
            typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Choosing an item only changes the highlight; the filter takes effect when
                    // reloadOrders next runs.
                    typeAdapter.setHighlightPosition(position);
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            //筛选快件状态
            String[] stateArray = getResources().getStringArray(R.array.history_state_array);
            stateAdapter = new ColorSpinnerAdapter(this, stateArray);
            stateSpinner.setAdapter(stateAdapter);
            stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    stateAdapter.setHighlightPosition(position);
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            numberEditText = (EditText) screenView.findViewById(R.id.id_order_screen_number);
            Button screenButton = (Button) screenView.findViewById(R.id.id_order_screen_find);
            screenButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AppUtil.hideKeyboard(OrderHistoryActivity.this, v);
                    // Page 0 makes loadOrders clear the old rows, so the filtered results replace
                    // the list instead of extending it.
                    pageIndex=0;
                    reloadOrders();
                }
            });
        } else {
            screenView.setVisibility(screenView.isShown() ? View.GONE : View.VISIBLE);
        }
    }
    //刷新页面
    private void reloadOrders() {
        // Until the panel is inflated typeSpinner is null and the query runs unfiltered;
        // stateSpinner and numberEditText are set in the same block, so they are non-null whenever
        // typeSpinner is.
        StringBuffer sb=new StringBuffer();
        if(typeSpinner!=null){
            // Positions 1 to 17 each add a prefix match on scanType, with position 8 accepting
            // either of two prefixes; position 0 adds nothing. The positions follow the entry
            // order of history_array.
            switch (typeSpinner.getSelectedItemPosition()){
                case 1:
                    sb.append(" and scanType like '收%' ");
                    break;
                case 2:
                    sb.append(" and scanType like '发%' ");
                    break;
                case 3:
                    sb.append(" and scanType like '到%' ");
                    break;
                case 4:
                    sb.append(" and scanType like '派%' ");
                    break;
                case 5:
                    sb.append(" and scanType like '签%' ");
                    break;
                case 6:
                    sb.append(" and scanType like '问%' ");
                    break;
                case 7:
                    sb.append(" and scanType like '称重%' ");
                    break;
                case 8:
                    sb.append(" and (scanType like '完整%' or "+" scanType like '杭州%') ");
                    break;
                case 9:
                    sb.append(" and (scanType like '精简%' ) ");
                    break;
                case 10:
                    sb.append(" and (scanType like '留仓%' ) ");
                    break;
                case 11:
                    sb.append(" and (scanType like '转件%' ) ");
                    break;
                case 12:
                    sb.append(" and (scanType like '装袋%' ) ");
                    break;
                case 13:
                    sb.append(" and (scanType like '拆袋%' ) ");
                    break;
                case 14:
                    sb.append(" and (scanType like '装车%' ) ");
                    break;
                case 15:
                    sb.append(" and (scanType like '卸车%' ) ");
                    break;
                case 16:
                    sb.append(" and (scanType like '封车%' ) ");
                    break;
                case 17:
                    sb.append(" and (scanType like '解封车%' ) ");
                    break;
            }
            // Position 1 keeps rows with isupload = 1, position 2 those with isupload = 0, and
            // position 0 adds no condition.
            switch (stateSpinner.getSelectedItemPosition()){
                case 1:
                    sb.append(" and isupload = 1 ");
                    break;
                case 2:
                    sb.append(" and isupload = 0 ");
                    break;
            }
            String numberString=numberEditText.getText().toString();
            // Substring match on the bill number with single quotes doubled; typing 123 adds " and
            // billCode like '%123%'".
            if(!TextUtils.isEmpty(numberString)){
                sb.append(" and billCode like '%"+numberString.replace("'", "''")+"%'");
            }
        }
        loadOrders( sb);
    }
}

/*
 * Shows an order list loaded from a bill query, with a title bar whose right item opens a filter
 * spinner, and a swipe-to-refresh gesture. initData sets up the title and the refresh layout, then
 * starts loadOrders. The success callback of loadOrders parses the JSON "list" array into beans
 * and builds a new adapter for the RecyclerView. The filter spinner lives in a ViewStub that is
 * inflated the first time the right title item is tapped, and picking an entry passes its position
 * to the spinner adapter. Tapping an order opens the detail screen.
 */
package cn.com.elmelor.kdy.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.elmelor.kdy.adapter.ColorSpinnerAdapter;
import cn.com.elmelor.kdy.adapter.OrderCentreAdapter;
import cn.com.elmelor.kdy.base.BaseActivity;
import cn.com.elmelor.kdy.bean.OrderListBean;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.task.BillQuery;
import cn.com.elmelor.kdy.task.OnItemClickListener2;
import cn.com.elmelor.kdy.task.RequestListener;
import cn.com.elmelor.kdy.utils.http.RequestPageAnimation;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnodex.lib.util.ToastUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

/**
 * 订单中心
 */
public class OrderCentreActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemSelectedListener, OnItemClickListener2 {
    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView mTvTitle;//标题栏字体
    @ViewInject(R.id.id_actionbar_theme1_feature)
    private TextView mTvFeature;//历史查询
    @ViewInject(R.id.id_order_centre_swipeRefresh)
    private SwipeRefreshLayout mSwipeRefreshLayout;//刷新控件
    @ViewInject(R.id.id_order_centre_page)
    private RequestPageAnimation mRequestPageAnimation;//加载效果
    @ViewInject(R.id.id_order_centre_list)
    private RecyclerView mRecyclerView;// 列表RecyclerView
    @ViewInject(R.id.id_order_centre_screen)
    private ViewStub mViewStub;//筛选布局:订单列表筛选
    private Spinner mSpinnerScreen;//筛选布局：筛选下拉框
    /**
     * Created together with the spinner in showScreenSpinner. onItemSelected can rely on it
     * because it only fires from that spinner.
     */
    private ColorSpinnerAdapter mScreenAdapter;
    /**
     * Replaced with a new adapter on every successful load.
     */
    private OrderCentreAdapter mOrderCentreAdapter;
    @Override
    public int getLayoutId() {
        return R.layout.activity_order_centre;
    }
    /**
     * 加载订单
     */
    private void loadOrders(){
        // Queries the first page of NOMAL_ORDER bills with opStat "1". mRequestPageAnimation is
        // passed in as the query's loading view.
        BillQuery billQuery = new BillQuery("NOMAL_ORDER");
        billQuery.setCurrentPage(1);
        billQuery.setOpStat("1");
        billQuery.query(OrderCentreActivity.this, mRequestPageAnimation, new RequestListener() {
            @Override
            public void onSuccess(String jsonData) {
                // The response is parsed as a JSON object whose "list" array is mapped onto
                // OrderListBean fields by fastjson.
                JSONObject jsonObject = JSONObject.parseObject(jsonData);
                String list = jsonObject.getString("list");
                List<OrderListBean> listBeans = JSONArray.parseArray(list, OrderListBean.class);
                mOrderCentreAdapter = new OrderCentreAdapter(OrderCentreActivity.this, listBeans);
                // Layout manager and adapter are set together on each load. The item click
                // listener has to be attached to each new adapter, which the next line does.
                mRecyclerView.setLayoutManager(new LinearLayoutManager(OrderCentreActivity.this));
                mRecyclerView.setAdapter(mOrderCentreAdapter);
                mOrderCentreAdapter.setItemClickListener(OrderCentreActivity.this);
            }
        });
    }
    /**
     * 筛选布局：初始化筛选下拉框
     */
    private void showScreenSpinner(){

        // A ViewStub can be inflated only once because it removes itself from the layout. The null
        // check on mSpinnerScreen turns later taps into no-ops.
        if (null == mSpinnerScreen){
            View view = mViewStub.inflate();
            mSpinnerScreen = (Spinner) view.findViewById(R.id.id_order_screen_spinner);
            //点击下拉框装饰
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.id_spinner_layout);
            // The spinner entries come from the order_centre_array resource and are given to the
            // adapter, which also handles the highlighting.
            String[] arrayScreen = getResources().getStringArray(R.array.order_centre_array);
            mScreenAdapter = new ColorSpinnerAdapter(this, arrayScreen);
            mSpinnerScreen.setAdapter(mScreenAdapter);
            //下拉选项点击监听
            mSpinnerScreen.setOnItemSelectedListener(this);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        //点击订单进入详情
        Intent intent = new Intent(OrderCentreActivity.this, OrderItemActivity.class);
        startActivity(intent);
    }

    @Override
    public void initData() {
        mTvTitle.setText(R.string.feature_order);//标题栏标题
        mTvFeature.setText(R.string.feature_history);//标题栏右边
        // Sets the indicator color and registers this activity, so onRefresh runs on the pull
        // gesture.
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        loadOrders();
    }

    /**
     * The xUtils annotation binds both title bar ids to this method, so no setOnClickListener
     * calls are needed.
     */
    @OnClick({R.id.id_actionbar_theme1_break, R.id.id_actionbar_theme1_feature})
    @Override
    public void setViewOnClickListen(View view) {
        switch (view.getId()) {
            case R.id.id_actionbar_theme1_break:
                finish();
                break;
            case R.id.id_actionbar_theme1_feature:
                //加载筛选框
                showScreenSpinner();
                break;
            default:
                break;
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The chosen position is passed to the adapter, which uses it to highlight that entry.
        mScreenAdapter.setHighlightPosition(position);//高亮标记
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onRefresh() {
        //模拟异步刷新成功，设置加载监听
        Handler handler = new Handler();
        // onRefresh runs on the UI thread, so the new Handler posts to the main looper. After a
        // fixed 3000 ms the runnable shows a toast and clears the refreshing indicator.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                //结束动画效果并更新ui
                ToastUtils.showToast(OrderCentreActivity.this, "刷新完成");
                mSwipeRefreshLayout.setRefreshing(false);
            }
        };
        //设置时间
        handler.postDelayed(runnable, 3000);
    }
}

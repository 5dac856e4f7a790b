/*
 * Shows a swipe-refreshable, paged list of orders fetched with status 5 for the site code stored
 * in preferences under "username", and opens the order detail screen when a row is tapped.
 * onRefresh resets to page 1 and replaces the rows, and onLoadMoreRequested advances pageIndex and
 * appends the next page. Both go through loadOrders, whose callbacks end in loadDataIfVisible. The
 * two gestures lock each other out: refresh disables load-more and load-more disables the swipe
 * until a request finishes. loadData fetches only until the first request has completed.
 */
package cn.com.elmelor.kdy.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.com.elmelor.kdy.adapter.OrderHandlerAdapter;
import cn.com.elmelor.kdy.base.BaseViewPageFragment;
import cn.com.elmelor.kdy.bean.OrderBean;
import cn.com.elmelor.kdy.bean.json.BaseOther;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.activity.OrderDetailActivity;
import cn.com.elmelor.kdy.utils.DataSyncUtils;
import cn.com.elmelor.kdy.utils.StrUtil;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.melnodex.lib.util.PrefsHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class OrderTookFragment extends BaseViewPageFragment implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener{

    @ViewInject(R.id.id_order_handler_swipeRefresh)
    private SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.id_order_handler_list)
    private RecyclerView orderList;
    private OrderHandlerAdapter adapter;
    /**
     * Page number sent as pindex. onRefresh sets it to 1 before the first request, so the first
     * page is 1 and each load-more raises it by one.
     */
    private int pageIndex = 0;
    /**
     * Becomes true once the first request finishes, whatever its outcome. Until then loadData
     * triggers a refresh and loadOrders may show the progress dialog.
     */
    private boolean loaded = false;
    /**
     * Passed as the argument of each loadMoreEnd call in this class.
     */
    private boolean endReached = false;

    //获取订单数据
    private void loadOrders(final int loadType) {
        String uid = PrefsHelper.getString(getActivity(),"username");
        // psize 6 matches the threshold in onLoadMoreRequested, which treats a list shorter than
        // one page as complete.
        RequestParams params = DataSyncUtils.newParams()
                .add("siteCodeId",uid)
                .add("plat","android")
                .add("status",5)
                .add("pindex",pageIndex)
                .add("psize", 6)
                .conversionParams4();

        // The blocking dialog appears only for the first load, and only when the pull-to-refresh
        // spinner is not already showing.
        if (!loaded && !refreshLayout.isRefreshing()) {
            showProgressDialog(true);
        }

        // loadType 1 is a refresh that replaces the list and 2 is a load-more that appends. Each
        // callback below ends with loadDataIfVisible, which re-enables both gestures.
        sendRequest(HttpRequest.HttpMethod.POST, ApiUrls.queryOrderListUrl, params, new RequestCallBack<String>() {
            @Override
            public void onCancelled() {
                super.onCancelled();
                // A cancelled refresh leaves the rows as they were. A cancelled load-more closes
                // the footer through loadMoreEnd and does not change pageIndex.
                if (loadType == 1){
                    loadDataIfVisible();
                    refreshLayout.setRefreshing(false);
                }else {
                    adapter.notifyDataSetChanged();
                    adapter.loadMoreEnd(endReached);
                    loadDataIfVisible();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("网络异常");
                if (loadType == 1){
                    loadDataIfVisible();
                    refreshLayout.setRefreshing(false);
                }else {
                    adapter.notifyDataSetChanged();
                    adapter.loadMoreEnd(endReached);
                    loadDataIfVisible();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    String mResult = responseInfo.result;
                    LogUtils.i("mResult= " + mResult);
                    BaseOther base = JSON.parseObject(mResult, BaseOther.class);
                    // Only status 1 is read as a list, and its data field is a JSON array string
                    // parsed into OrderBean rows.
                    if (base.getStatus() == 1) {
                        List<OrderBean> mOrders = JSON.parseArray(base.getData(),OrderBean.class);
                        if (loadType ==1){
                            // An empty first page replaces the current list with the empty one. If
                            // the list is null, size() throws and the
                            // catch below handles it.
                            if (mOrders.size() <= 0){
                                adapter.setNewData(mOrders);
                                adapter.setHeaderAndEmpty(true);
                            }else {
                                adapter.setNewData(mOrders);
                            }
                        } else{
                            // A non-empty page is appended and the footer is reset for the next
                            // request. An empty or null page ends paging. Example: with 6 rows
                            // shown, page 2 returns 3 rows and the list grows to 9.
                            if (mOrders != null && mOrders.size() > 0){
                                adapter.addData(mOrders);
                                adapter.notifyDataSetChanged();
                                adapter.loadMoreComplete();
                            }else {
                                adapter.loadMoreEnd(endReached);
                            }
                        }
                    }else {
                        // For a status other than 1 with a blank message, nothing is shown. In
                        // either case the rows stay unchanged.
                        if (!StrUtil.isEmpty(base.getMsg())){
                            showToast(base.getMsg());
                            if (loadType == 1){
                                // The spinner turned on here is switched off again by
                                // loadDataIfVisible at the end of onSuccess.
                                refreshLayout.setRefreshing(true);
                            }else {
                                adapter.notifyDataSetChanged();
                                adapter.loadMoreEnd(endReached);
                            }
                        }
                    }
                }catch (Exception e){
                    // A parse error leaves the list untouched, and control still falls through to
                    // loadDataIfVisible.
                    LogUtils.e("数据解析异常");
                }
                loadDataIfVisible();
            }
        });
    }

    //初始化列表
    private void initList() {
        // The 5 passed here is the same value sent as status in loadOrders.
        adapter = new OrderHandlerAdapter(getActivity(),5);
        // Binds load-more to this RecyclerView so that reaching the end of the list calls
        // onLoadMoreRequested.
        adapter.setOnLoadMoreListener(this,orderList);
        adapter.openLoadAnimation(3);
        orderList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter.setEmptyView(R.layout.include_empty);
        orderList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                LogUtils.i("订单详情  位置：" + Integer.toString(position));
                // The tapped position indexes the adapter's data list directly to read the order
                // id for the detail screen.
                String entOrderId = ((OrderBean) OrderTookFragment.this.adapter.getData().get(position)).getOrderId();
                startActivity(new Intent(getActivity(), OrderDetailActivity.class).putExtra("orderId",entOrderId));
            }
        });
        orderList.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        if (!loaded){
            // Reuses the pull-to-refresh path, so the first fetch also resets pageIndex to 1.
            onRefresh();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_handler;
    }

    @Override
    public void initView() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        initList();
    }

    public void loadDataIfVisible(){
        // Both gestures are re-enabled here because onRefresh and onLoadMoreRequested each disable
        // the other before a request.
        refreshLayout.setEnabled(true);
        refreshLayout.setRefreshing(false);
        adapter.setEnableLoadMore(true);
        // Because setRefreshing(false) runs just above, the isRefreshing check passes. The first
        // finished request, even a failed one, therefore dismisses the dialog and sets loaded.
        if (!loaded && !refreshLayout.isRefreshing()){
            dismissProgressDialog();
            loaded = true;
        }
    }

    @OnClick(2131230931)
    public void setViewOnClickListen(View view) {
        switch (view.getId()) {
        }
    }

    @Override
    public void onLoadMoreRequested() {
        refreshLayout.setEnabled(false);
        // A list shorter than one page of 6 has no next page, so paging ends without a request.
        // Example: 4 rows stop here, while 6 rows ask for page 2.
        if (adapter.getData().size() < 6){
            adapter.notifyDataSetChanged();
            adapter.loadMoreEnd(endReached);
            refreshLayout.setEnabled(true);
        }else {
            pageIndex++;
            loadOrders(2);
        }
    }

    @Override
    public void onRefresh() {
        // Load-more is switched off so an append cannot run while page 1 replaces the list.
        adapter.setEnableLoadMore(false);
        pageIndex = 1;
        loadOrders(1);
    }
}

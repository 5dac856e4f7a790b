/*
 * Shows a paged list of orders fetched with status 6 for the logged-in user, with pull-to-refresh,
 * load-more, order details and dialing the sender. onRefresh and onLoadMoreRequested set the
 * shared pageIndex and call loadOrders, which posts it with a page size of 6. Its callbacks end in
 * loadDataIfVisible, which re-enables both gestures and, after the first request, closes the
 * progress dialog and sets firstLoadDone. Details open with startActivity, so returning from them
 * does not reload the list.
 */
package cn.com.elmelor.kdy.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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

public class OrderRefuseFragment extends BaseViewPageFragment implements
        SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    @ViewInject(R.id.id_order_handler_swipeRefresh)
    private SwipeRefreshLayout swipeRefresh;
    @ViewInject(R.id.id_order_handler_list)
    private RecyclerView recyclerView;
    private OrderHandlerAdapter adapter;
    /**
     * Page number sent as pindex: reset to 1 on refresh, raised before each load-more and lowered
     * again if that request fails or is cancelled.
     */
    private int pageIndex = 0;
    /**
     * False until the first request ends; it gates both the refresh in loadData and the progress
     * dialog in loadOrders.
     */
    private boolean firstLoadDone = false;
    /**
     * Never changed here, so loadMoreEnd keeps the end-of-list footer visible.
     */
    private boolean loadMoreEndGone = false;

    @Override
    protected void loadData() {
        // Refreshes only while no load has finished, so later visits keep the loaded list.
        if (!firstLoadDone){
            onRefresh();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_handler;
    }

    @Override
    public void initView() {
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeColors(Color.rgb(47,223,189));
        initRecycler();
    }
    /**
     * Shared tail of every request: it turns pull-to-refresh and load-more back on and stops the
     * spinner.
     */
    public void loadDataIfVisible(){
        swipeRefresh.setEnabled(true);
        swipeRefresh.setRefreshing(false);
        adapter.setEnableLoadMore(true);
        // With the spinner just stopped, the first request to finish dismisses the dialog and sets
        // firstLoadDone.
        if (!firstLoadDone && swipeRefresh.isRefreshing() == false) {
            dismissProgressDialog();
            firstLoadDone = true;
        }
    }


    @OnClick({R.id.tv_toorders})
    public void setViewOnClickListen(View view) {
        switch (view.getId()) {

        }
    }

    /**
     * loadmode 1 replaces the list from page 1; loadmode 2 appends the page held in pageIndex and
     * rolls it back on failure.
     */
    private void loadOrders(final int loadmode) {
        String userName = PrefsHelper.getString(getActivity(), "username");
        RequestParams params = DataSyncUtils.newParams()
                .add("siteCodeId", userName)
                .add("plat", "android")
                .add("status", 6)
                .add("pindex", pageIndex)
                .add("psize", 6)
                .conversionParams4();
        // The dialog shows only on the first load, and only when the swipe spinner is not already
        // showing.
        if (!firstLoadDone && swipeRefresh.isRefreshing() == false)
            showProgressDialog(true);
        sendRequest(HttpRequest.HttpMethod.POST, ApiUrls.ORDER_LIST_URL,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onCancelled() {
                        super.onCancelled();
                        // Rolls back the page raised by onLoadMoreRequested so the same page is
                        // requested next time.
                        if (loadmode == 2) {
                            pageIndex--;
                        }
                        loadDataIfVisible();
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        LogUtils.e("网络异常");
                        if (loadmode == 2) {
                            pageIndex--;
                        }
                        loadDataIfVisible();
                    }

                    // 成功
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            String mResult = responseInfo.result;
                            LogUtils.i("mResult= " + mResult);
                            BaseOther entity = JSON.parseObject(mResult, BaseOther.class);
                            if (entity.getStatus() == 1) {
                                List<OrderBean> orderlist = JSON.parseArray(entity.getData(), OrderBean.class);

                                if (loadmode == 1) {
                                    // An empty refresh clears the list so the empty view shows,
                                    // alongside any header.
                                    if (orderlist.size() <= 0){
                                        adapter.setHeaderAndEmpty(true);
                                        adapter.setNewData(orderlist);
                                    }else {
                                        adapter.setNewData(orderlist);
                                    }
                                    swipeRefresh.setRefreshing(false);
                                } else {

                                    // An empty or null page ends load-more instead of appending.
                                    if (orderlist != null && orderlist.size() > 0) {
                                        adapter.addData(orderlist);
                                        adapter.notifyDataSetChanged();
                                        adapter.loadMoreComplete();
                                    } else {
                                        adapter.loadMoreEnd(loadMoreEndGone);
                                    }
                                }
                            } else {
                                // A failed status with no message changes nothing here;
                                // loadDataIfVisible still resets the gestures.
                                if (!StrUtil.isEmpty(entity.getMsg())) {
                                    showToast(entity.getMsg());
                                    if (loadmode == 1) {
                                        swipeRefresh.setRefreshing(true);
                                    } else {
                                        adapter.notifyDataSetChanged();
                                        adapter.loadMoreEnd(loadMoreEndGone);
                                    }
                                }


                            }
                        } catch (Exception e) {
                            // Parse errors are only logged; the list keeps its previous contents.
                            LogUtils.e("数据解析异常");
                        }
                        loadDataIfVisible();
                    }

                });
    }

    private void initRecycler() {
        // Built with 6, the same value sent as status in loadOrders.
        adapter = new OrderHandlerAdapter(getActivity(), 6);
        adapter.setOnLoadMoreListener(this,recyclerView);
        adapter.openLoadAnimation(3);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter.setEmptyView(R.layout.include_empty);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {

                LogUtils.i("订单详情  位置：" + Integer.toString(position));
                // The field is reached through OrderRefuseFragment.this because the listener's
                // adapter parameter hides it.
                String orderId = ( (OrderBean) OrderRefuseFragment.this.adapter.getData().get(position)).getOrderId();
                startActivity(new Intent(getActivity(), OrderDetailActivity.class).
                        putExtra("orderId", orderId));
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.item_order_phone:
                        LogUtils.i("电话拨号,当前位置:" + position);
                        // Opens the dialer with the sender's phone number filled in; it does not
                        // place the call.
                        Intent t = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ((OrderBean) OrderRefuseFragment.this.adapter.getData().get(position)).getSendPhone() ));
                        startActivity(t);
                        break;

                }
            }
        });
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onRefresh() {
        // Load-more stays off until loadDataIfVisible, so no page is appended while the list is
        // being replaced.
        adapter.setEnableLoadMore(false);
        pageIndex = 1;
        loadOrders(1);
    }

    @Override
    public void onLoadMoreRequested() {
        swipeRefresh.setEnabled(false);
        // Paging stops without a request when the list holds fewer than 6 items, e.g. a 3-order
        // first page. With 6 or more, pageIndex moves on to the next page.
        if (adapter.getData().size() < 6) {
            //策略：已经返回的数据比每页的数量少，说明已经 没有数据了
            adapter.notifyDataSetChanged();
            adapter.loadMoreEnd(loadMoreEndGone);
            // Re-enables pull-to-refresh here because no request will reach loadDataIfVisible.
            swipeRefresh.setEnabled(true);
            return;
        }
        pageIndex++;
        loadOrders(2);
    }

}

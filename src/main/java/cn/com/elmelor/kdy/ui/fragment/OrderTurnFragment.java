/*
 * Shows a swipe-refreshable, paged list of orders fetched with status 4 for the site code stored
 * under "username". Tapping a row opens the order detail screen, and tapping a row's phone view
 * opens the dialer with the sender's number. onRefresh resets to page 1 and replaces the rows, and
 * onLoadMoreRequested advances pageIndex and appends. Both go through loadOrders, and each
 * callback ends in loadDataIfVisible, which re-enables the swipe and load-more that the two
 * gestures switch off for each other. The first finished request sets loaded, after which loadData
 * no longer fetches.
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

public class OrderTurnFragment extends BaseViewPageFragment implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {

    @ViewInject(R.id.id_order_handler_swipeRefresh)
    private SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.id_order_handler_list)
    private RecyclerView orderList;
    private OrderHandlerAdapter adapter;
    /**
     * Page sent as pindex. onRefresh sets it to 1, each load-more raises it by one, and a failed
     * or cancelled load-more lowers it again.
     */
    private int pageIndex = 0;
    /**
     * Becomes true once the first request finishes, whatever its outcome. Until then loadData
     * refreshes and loadOrders may show the progress dialog.
     */
    private boolean loaded = false;
    /**
     * Passed as the argument of each loadMoreEnd call in this class.
     */
    private boolean endReached = false;

    //获取订单数据
    private void loadOrders(final int loadType) {
        String uid = PrefsHelper.getString(getActivity(), "username");
        // psize 6 matches the page-size check in onLoadMoreRequested.
        RequestParams params = DataSyncUtils.newParams()
                .add("siteCodeId", uid)
                .add("plat", "android")
                .add("status", 4)
                .add("pindex", pageIndex)
                .add("psize", 6)
                .conversionParams4();

        // The blocking dialog appears only for the first load, and only when the pull-to-refresh
        // spinner is not already showing.
        if (!loaded && !refreshLayout.isRefreshing()) {
            showProgressDialog(true);
        }

        // loadType 1 is a refresh that replaces the list and 2 is a load-more that appends to it.
        sendRequest(HttpRequest.HttpMethod.POST, ApiUrls.queryOrderListUrl, params, new RequestCallBack<String>() {
            // Cancellation and failure reset the controls and step a load-more pageIndex back, so
            // the same page is requested again. The list stays as it was.
            @Override
            public void onCancelled() {
                super.onCancelled();
                if (loadType == 2) {
                    pageIndex--;
                }
                loadDataIfVisible();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("网络异常");
                if (loadType == 2) {
                    pageIndex--;
                }
                loadDataIfVisible();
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
                        List<OrderBean> mOrders = JSON.parseArray(base.getData(), OrderBean.class);
                        if (loadType == 1) {
                            // An empty first page clears the existing rows. A null list throws
                            // here and is caught below.
                            if (mOrders.size() <= 0) {
                                adapter.setNewData(mOrders);
                                adapter.setHeaderAndEmpty(true);
                            } else {
                                adapter.setNewData(mOrders);
                            }
                            // Stops the pull spinner once the new first page is in place.
                            refreshLayout.setRefreshing(false);
                        } else {
                            // A non-empty page is appended and the footer is reset. An empty or
                            // null page ends paging. Example: 6 rows plus a 2-row page 2 gives 8
                            // rows.
                            if (mOrders != null && mOrders.size() > 0) {
                                adapter.addData(mOrders);
                                adapter.notifyDataSetChanged();
                                adapter.loadMoreComplete();

                            } else {
                                adapter.loadMoreEnd(endReached);
                            }
                            // Undoes the swipe lock set in onLoadMoreRequested.
                            refreshLayout.setEnabled(true);
                        }
                    } else {
                        // For any status other than 1, the server message is shown and the rows
                        // are left as they were.
                        showToast(base.getMsg());
                        if (loadType == 1) {
                            // The spinner turned on here is switched off again by
                            // loadDataIfVisible after the try block.
                            refreshLayout.setRefreshing(true);
                        } else {
                            adapter.notifyDataSetChanged();
                            adapter.loadMoreEnd(endReached);
                        }
                    }
                } catch (Exception e) {
                    // A parse error leaves the list untouched, and control still reaches
                    // loadDataIfVisible.
                    LogUtils.e("数据解析异常");
                }
                loadDataIfVisible();
            }
        });
    }

    //初始化列表
    private void initList() {
        // The 4 passed here is the same value sent as status in loadOrders.
        adapter = new OrderHandlerAdapter(getActivity(), 4);
        // Binds load-more to this RecyclerView so that reaching the end of the list calls
        // onLoadMoreRequested.
        adapter.setOnLoadMoreListener(this, orderList);
        adapter.openLoadAnimation(3);
        orderList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter.setEmptyView(R.layout.include_empty);
        orderList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                LogUtils.i("订单详情  位置：" + Integer.toString(position));
                // The tapped position indexes the adapter's data list directly to read the order
                // id passed to the detail screen.
                String entOrderId = ((OrderBean) OrderTurnFragment.this.adapter.getData().get(position)).getOrderId();
                startActivity(new Intent(getActivity(), OrderDetailActivity.class).putExtra("orderId", entOrderId));
            }
        });

        // Clicks on child views inside a row arrive here, and only the phone view is handled.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.item_order_phone:           //电话
                        LogUtils.i("电话拨号,当前位置:" + position);
                        // ACTION_DIAL only opens the dialer with the sender's number filled in,
                        // and the user still places the call.
                        Intent call_intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ((OrderBean) OrderTurnFragment.this.adapter.getData().get(position)).getSendPhone()));
                        startActivity(call_intent);
                        break;
                    default:
                        break;
                }
            }
        });
        orderList.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        if (!loaded) {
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

    @OnClick(2131230931)
    public void setViewOnClickListen(View view) {
        switch (view.getId()) {
        }
    }

    public void loadDataIfVisible() {
        // Both gestures are re-enabled because onRefresh and onLoadMoreRequested each disable the
        // other before a request.
        refreshLayout.setEnabled(true);
        refreshLayout.setRefreshing(false);
        adapter.setEnableLoadMore(true);
        // Because setRefreshing(false) runs just above, the isRefreshing check passes. The first
        // finished request, even a failed one, therefore dismisses the dialog and sets loaded.
        if (!loaded && !refreshLayout.isRefreshing()) {
            dismissProgressDialog();
            loaded = true;
        }
    }

    @Override
    public void onLoadMoreRequested() {
        refreshLayout.setEnabled(false);
        // A list shorter than one page of 6 has no next page, so paging ends without a request.
        // Example: 5 rows stop here, while 6 rows request page 2.
        if (adapter.getData().size() < 6) {
            adapter.notifyDataSetChanged();
            adapter.loadMoreEnd(endReached);
            refreshLayout.setEnabled(true);
        } else {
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

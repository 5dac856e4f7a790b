/*
 * Shows a paged list of orders fetched with status 2 for the logged-in user and lets the user take
 * an order, transfer it to another employee or call its sender. Pull-to-refresh and the adapter's
 * load-more both go through loadOrders, which posts the shared pageIndex with a page size of 6.
 * Its callbacks all end in loadDataIfVisible, which turns both gestures back on and, the first
 * time, closes the progress dialog and sets firstLoadDone. Taking an order or opening its details
 * starts an activity whose OK result triggers onRefresh. A transfer goes through showChoiceDialog
 * and then postOrderAction, which also refreshes on success.
 */
package cn.com.elmelor.kdy.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.com.elmelor.kdy.adapter.OrderHandlerAdapter;
import cn.com.elmelor.kdy.base.BaseViewPageFragment;
import cn.com.elmelor.kdy.bean.CustomFilterBean;
import cn.com.elmelor.kdy.bean.OrderBean;
import cn.com.elmelor.kdy.bean.json.BaseOther;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.db.DbUtilsHelper;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.activity.JjludanActivity;
import cn.com.elmelor.kdy.ui.activity.OrderDetailActivity;
import cn.com.elmelor.kdy.utils.DataSyncUtils;
import cn.com.elmelor.kdy.utils.StrUtil;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.melnodex.lib.util.DialogUtils;
import com.melnodex.lib.util.PrefsHelper;
import com.melnodex.lib.util.ToastUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own refresh and load-more listener, so both gestures land in onRefresh and
 * onLoadMoreRequested below.
 */
public class OrderReceiveFragment extends BaseViewPageFragment implements
        SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    @ViewInject(R.id.id_order_handler_swipeRefresh)
    private SwipeRefreshLayout swipeRefresh;
    @ViewInject(R.id.id_order_handler_list)
    private RecyclerView recyclerView;
    /**
     * Created in initRecycler; the positions handed to click handlers index into its data, which
     * holds OrderBean items.
     */
    private OrderHandlerAdapter adapter;
    /**
     * Page number sent as pindex. onRefresh resets it to 1 and a load-more raises it by one before
     * the request; a failed or cancelled load-more lowers it again, so the next try asks for the
     * same page.
     */
    private int pageIndex = 0;
    /**
     * Stays false until the first request finishes; until then loadData triggers a refresh and
     * loadOrders may show the blocking progress dialog.
     */
    private boolean firstLoadDone = false;
    /**
     * Passed to loadMoreEnd each time paging stops and never changed here, so the end-of-list
     * footer stays visible.
     */
    private boolean loadMoreEndGone = false;

    @Override
    protected void loadData() {
        // Refreshes only until a first load has finished, so coming back to this page later keeps
        // the current list.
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
     * Common end of every list request: it stops the spinner and re-enables pull-to-refresh, which
     * onLoadMoreRequested turns off, and load-more, which onRefresh turns off.
     */
    public void loadDataIfVisible(){
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setEnabled(true);
        adapter.setEnableLoadMore(true);
        // Refreshing was just switched off above, so the first request to finish, whatever its
        // outcome, dismisses the progress dialog and marks firstLoadDone.
        if (!firstLoadDone && swipeRefresh.isRefreshing() == false) {
            dismissProgressDialog();
            firstLoadDone = true;
        }
    }

    /**
     * 接收 返回什么的操作
     *
     * @param requestCode 请求码 101 揽件   102 订单详情
     * @param resultCode  -1表示成功
     * @param data        携带的内容
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Case 101 has no break and falls into 102, so an OK result from either the
                // take-order screen or the detail screen reloads page 1.
                case 101:
                    //揽件
                case 102:
                    // 订单详情
                    onRefresh();
                    break;
            }
        }
    }

    @OnClick({R.id.tv_toorders})
    public void setViewOnClickListen(View view) {
        switch (view.getId()) {

        }
    }

    /**
     * 提交订单操作（4 为转单）
     */
    private void postOrderAction(final int acttype, int position, final String targetUser) {
        // The username is sent as siteCodeId; sitecode is used only to build the transfer target.
        String userName = PrefsHelper.getString(getActivity(), "username");
        String sitecode = PrefsHelper.getString(getActivity(), "sitecode");
        // A missing transId is sent as an empty string rather than left out.
        String transId = StrUtil.emptyIfNull(((OrderBean) adapter.getData().get(position)).getTransId());
        // For acttype 4 the transfer target is the site code followed by the picked employee code,
        // e.g. site code 1234 and code 056 give 1234056; any other type sends an empty target.
        RequestParams params = DataSyncUtils.newParams()
                .add("siteCodeId", userName)
                .add("plat", "android")
                .add("type", acttype)
                .add("orderId", ((OrderBean) adapter.getData().get(position)).getOrderId())
                .add("transSiteCodeId",acttype==4? sitecode + targetUser:"")
                .add("transId", transId)
                .add("orderRemark", "")
                .conversionParams4();
        // Shown without checking firstLoadDone; both callbacks dismiss it, and on success only
        // after the refresh has been started.
        showProgressDialog(true);
        sendRequest(HttpRequest.HttpMethod.POST, ApiUrls.ORDER_OPERATE_URL,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        LogUtils.e("网络异常");
                        dismissProgressDialog();
                    }

                    // 成功
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            String mResult = responseInfo.result;
                            LogUtils.i("mResult= " + mResult);
                            BaseOther entity = JSON.parseObject(mResult, BaseOther.class);
                            // Status 1 means success, and the list is then reloaded from page 1 so
                            // the handled order's new state shows. Any other status shows the
                            // server message only if it is non-empty.
                            if (entity.getStatus() == 1) {
                                showToast(acttype==4?"转单":"揽件成功");
                                onRefresh();

                            } else {
                                if (!StrUtil.isEmpty(entity.getMsg())) {
                                    showToast(entity.getMsg());
                                }
                            }
                        } catch (Exception e) {
                            // A response that fails to parse is only logged; the dialog is still
                            // dismissed below.
                            LogUtils.e("数据解析异常");
                        }
                        dismissProgressDialog();
                    }

                });
    }

    /**
     * Index picked in the transfer dialog. It is not reset between dialogs, so confirming without
     * a pick uses 0 or the previous pick, and nothing is sent if that index is past the list.
     */
    int selectedIndex = 0;

    /**
     * acttype 为 4 时从业务员列表中选择后提交，为 5 时确认后提交
     *
     * @param dialogTitle 对话框标题
     * @param remark      确认对话框的内容
     * @param position    订单在列表中的位置
     * @param acttype     操作类型
     */
    private void showChoiceDialog(final String dialogTitle, final String remark, final int position, final int acttype) {
        // Only case 4 fills and uses this list.
        List<CustomFilterBean> filters = null;
        switch (acttype) {
            case 4:
                //转单
                String sql = "select substr(empinfo.employee_code,-3,3) as code,empinfo.employeeName as name from DDPPS_EMP_INFO as empinfo ";
                filters = new ArrayList<>();
                // If the query throws, filters stays empty, so the dialog opens with no items and
                // the confirm guard sends nothing.
                try {
                    Cursor cursor = DbUtilsHelper.getDbUtils(getActivity()).execQuery(sql);
                    while (cursor.moveToNext()) {
                        String code = cursor.getString(cursor.getColumnIndex("code"));
                        String name = cursor.getString(cursor.getColumnIndex("name"));
                        LogUtils.i("-->code = " + code);
                        LogUtils.i("-->name = " + name);
                        CustomFilterBean bean = new CustomFilterBean();
                        bean.setCode(code);
                        bean.setName(name);
                        filters.add(bean);
                    }
                    cursor.close();

                } catch (DbException e) {
                    e.printStackTrace();
                }
                // Each row is shown as code and name separated by spaces. items and finalFilters
                // share indexes, so a picked index maps back to its code.
                final String[] items = new String[filters.size()];
                for (int index = 0; index < filters.size(); index++) {
                    items[index] = filters.get(index).getCode() + "      " + filters.get(index).getName();
                }
                final List<CustomFilterBean> finalFilters = filters;
                DialogUtils.showSingleChoiceDialog(getActivity(), dialogTitle, items,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Tapping an item only records it; the request waits for the
                                // confirm button.
                                selectedIndex = which;
                                LogUtils.i("选中" + dialogTitle + ":" + which + "--》" + items[which]);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (selectedIndex >= items.length) return;
                                LogUtils.i("确定" + dialogTitle + ":" + selectedIndex + "-->" + items[selectedIndex]);
                                String code = finalFilters.get(selectedIndex).getCode();
                                // Uses the position captured when the transfer button was tapped;
                                // postOrderAction reads that order from the adapter again.
                                postOrderAction(acttype, position, code);
                            }
                        }

                );
                break;
            // Type 5 asks only for confirmation and sends no transfer target.
            case 5:
                DialogUtils.showConfirmDialog(getActivity(), dialogTitle, remark,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                postOrderAction(acttype, position, "");
                                ToastUtils.showToast(getActivity(), "确定" + dialogTitle + ":" + position);
                            }
                        }
                );
                break;
        }


    }


    /**
     * loadmode 1 replaces the list (refresh) and loadmode 2 appends a page (load-more). The mode
     * decides how results are merged and whether pageIndex is rolled back on failure.
     */
    private void loadOrders(final int loadmode) {
        String userName = PrefsHelper.getString(getActivity(), "username");
        RequestParams params = DataSyncUtils.newParams()
                .add("siteCodeId", userName)
                .add("plat", "android")
                .add("status", 2)
                .add("pindex", pageIndex)
                .add("psize", 6)
                .conversionParams4();
        // The blocking dialog is used only for the first load, and only when the swipe spinner is
        // not already showing; later refreshes rely on the spinner alone.
        if (!firstLoadDone && swipeRefresh.isRefreshing() == false)
            showProgressDialog(true);
        sendRequest(HttpRequest.HttpMethod.POST, ApiUrls.ORDER_LIST_URL,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onCancelled() {
                        super.onCancelled();
                        // Undoes the increment from onLoadMoreRequested so that a retry requests
                        // the same page.
                        if (loadmode == 2) pageIndex--;
                        loadDataIfVisible();
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        LogUtils.e("网络异常");
                        if (loadmode == 2) pageIndex--;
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
                                    // An empty first page clears the list and lets the empty view
                                    // show together with any header.
                                    if (orderlist.size() <= 0){
                                        adapter.setHeaderAndEmpty(true);
                                        adapter.setNewData(orderlist);
                                    }else {
                                        adapter.setNewData(orderlist);
                                    }

                                } else {
                                    // A non-empty page is appended; an empty or null one tells the
                                    // adapter there is nothing more to load.
                                    if (orderlist != null && orderlist.size() > 0) {
                                        adapter.addData(orderlist);
                                        adapter.notifyDataSetChanged();
                                        adapter.loadMoreComplete();
                                    } else {
                                        adapter.loadMoreEnd(loadMoreEndGone);
                                    }
                                }

                            } else {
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
                            LogUtils.e("数据解析异常");
                        }
                        // Reached after any success or parse failure, re-enabling both gestures.
                        loadDataIfVisible();
                    }

                });
    }

    private void initRecycler() {
        // Built with 2, the same value this fragment sends as status.
        adapter = new OrderHandlerAdapter(getActivity(), 2);
        // Binding to recyclerView lets the adapter call onLoadMoreRequested when the list is
        // scrolled to its end.
        adapter.setOnLoadMoreListener(this,recyclerView);
        adapter.openLoadAnimation(3);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter.setEmptyView(R.layout.include_empty);
        // Inside these listeners the adapter parameter hides the field, so the field is reached
        // through OrderReceiveFragment.this.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {

                LogUtils.i("订单详情  位置：" + Integer.toString(position));
                String orderId = ( (OrderBean) OrderReceiveFragment.this.adapter.getData().get(position)).getOrderId();
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                intent.putExtra("orderId", orderId);
                // Request code 102 makes an OK result from the detail screen refresh the list.
                startActivityForResult(intent, 102);
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.item_order_handler_confirm:
                        LogUtils.i("揽件,当前位置:" + position);
                        // Request code 101 refreshes the list when the take-order screen returns
                        // OK; ludan_took is passed as 2 to that screen.
                        startActivityForResult(new Intent(getActivity(), JjludanActivity.class).
                                putExtra("orderId", ((OrderBean) OrderReceiveFragment.this.adapter.getData().get(position)).getOrderId()).
                                putExtra("ludan_took", 2), 101);
                        break;
                    case R.id.item_order_handler_turn:
                        LogUtils.i("转单,当前位置:" + position);
                        // Opens the employee picker; the transfer itself is sent only after the
                        // user confirms.
                        showChoiceDialog("请选择业务员", "转单", position, 4);
                        break;
                    case R.id.item_order_phone:

                        LogUtils.i("电话拨号,当前位置:" + position);
                        // ACTION_DIAL only opens the dialer with the sender's number filled in;
                        // the user still places the call.
                        Intent t = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ((OrderBean) OrderReceiveFragment.this.adapter.getData().get(position)).getSendPhone() ));
                        startActivity(t);
                        break;
                }
            }
        });
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onRefresh() {
        // Load-more stays off during a refresh so no page can be appended to a list that is being
        // replaced; loadDataIfVisible turns it back on.
        adapter.setEnableLoadMore(false);
        pageIndex = 1;
        loadOrders(1);
    }

    @Override
    public void onLoadMoreRequested() {
        swipeRefresh.setEnabled(false);
        // The check uses the total number of items held. For example, a refresh that returns 4
        // orders ends load-more here without a request, while a full 6 goes on to ask for page 2.
        if (adapter.getData().size() < 6) {
            //策略：已经返回的数据比每页的数量少，说明已经 没有数据了
            adapter.notifyDataSetChanged();
            adapter.loadMoreEnd(loadMoreEndGone);

            // Pull-to-refresh was disabled above and no request will reach loadDataIfVisible, so
            // it is turned back on here.
            swipeRefresh.setEnabled(true);
            return;
        }
        pageIndex++;
        loadOrders(2);
    }
}

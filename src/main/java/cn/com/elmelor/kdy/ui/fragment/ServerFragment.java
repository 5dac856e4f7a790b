/*
 * Builds the service tab: a horizontal menu of feature shortcuts that open other screens, and a
 * paged "每日一学" list loaded from the server. The list pages with pull-to-refresh, keeping
 * `pageIndex` and `totalCount` in step with each response. `requestData` is the only loader:
 * pull-down, pull-up, the retry tap and first creation all call it. The first page is saved to
 * local prefs and read back when the network fails and nothing is shown. The menu's scroll
 * listener switches the left and right arrows, and the arrows scroll the menu by one item.
 */
package cn.com.elmelor.kdy.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elmelor.kdy.adapter.DayTipAdapter;
import cn.com.elmelor.kdy.adapter.DayTipFirstAdapter;
import cn.com.elmelor.kdy.base.BaseFragment;
import cn.com.elmelor.kdy.bean.DayTipBean;
import cn.com.elmelor.kdy.bean.NameAndValue;
import cn.com.elmelor.kdy.bean.PageBean;
import cn.com.elmelor.kdy.bean.json.BaseOther;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.contacts.CommonConstant;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.task.OnItemClickListener2;
import cn.com.elmelor.kdy.ui.activity.CostPriceActivity;
import cn.com.elmelor.kdy.ui.activity.DayTipDetailActivity;
import cn.com.elmelor.kdy.ui.activity.OrderStatisActivity;
import cn.com.elmelor.kdy.ui.activity.ServicePlaceActivity;
import cn.com.elmelor.kdy.ui.activity.WebActivity;
import cn.com.elmelor.kdy.utils.AppUtil;

import com.alibaba.fastjson.JSON;
import com.melnodex.lib.util.PrefsObjectStore;
import com.melnodex.lib.ui.pulltorefresh.library.PullToRefreshBase;
import com.melnodex.lib.ui.pulltorefresh.library.PullToRefreshListView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ServerFragment extends BaseFragment {

    @ViewInject(R.id.id_actionbar_theme2_title)
    private TextView titleView;

    @ViewInject(R.id.id_actionbar_theme2_feature)
    private ImageView featureIcon;

    //左右箭头
    @ViewInject(R.id.id_server_left)
    private ImageView leftArrow;
    @ViewInject(R.id.id_server_right)
    private ImageView rightArrow;

    @ViewInject(R.id.id_server_first)
    private RecyclerView firstList;

    @ViewInject(R.id.layout_third)
    private LinearLayout thirdLayout;

    @ViewInject(R.id.id_server_third)
    private PullToRefreshListView thirdList;

    @ViewInject(R.id.act_web_nodata)
    private RelativeLayout noDataLayout;

    @ViewInject(R.id.id_intent_txt)
    private TextView noDataText;

    /**
     * Backing list shared with `dayTipAdapter`; grows page by page and is cleared only when page 1
     * succeeds with items.
     */
    private List<DayTipBean> dayTips;
    /**
     * 1-based page number sent as "pindex"; moved back after a failed request so a retry asks for
     * the same page.
     */
    private int pageIndex = 1;
    /**
     * Total from the last successful response's page info; pull-up loads more only while the
     * loaded count is below it.
     */
    private int totalCount = 0;
    private int pageSize = 5;
    private LinearLayoutManager layoutManager;
    /**
     * Filled once by `buildMenuItems`; click positions index into this same list, so its order
     * must match the adapter's.
     */
    private List<NameAndValue> menuItems = new ArrayList<>();

    private DayTipAdapter dayTipAdapter;
    private DayTipFirstAdapter firstAdapter;

    /**
     * 滚动到左边或右边相邻的一项
     */
    private void scrollToAdjacentItem(boolean isRight) {

        try {
            boolean canScroll = false;
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            int adjacent;
            if (isRight) {//右边一项
                adjacent = lastVisibleItem + 1;
            } else {//左边一项
                adjacent = firstVisibleItem - 1;
            }

            if (adjacent <= firstVisibleItem || adjacent > lastVisibleItem) {
                canScroll = true;
            } else {
                int moveDis = firstList.getChildAt(adjacent - firstVisibleItem).getTop();
                firstList.smoothScrollBy(0, moveDis);
            }

            if (canScroll) {
                firstList.smoothScrollToPosition(adjacent);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Appends whatever list was stored under "daytip_bean" by a successful first-page load and
     * rebinds the adapter; it is called only while `dayTips` is empty, so the cache never
     * duplicates fresh items.
     */
    private void loadCache() {
        try {
            PrefsObjectStore tipCache = new PrefsObjectStore(getActivity());
            List<DayTipBean> items = tipCache.getObject("daytip_bean", List.class);

            if (items != null && items.size() > 0) {
                dayTips.addAll(items);
                dayTipAdapter.setItems(dayTips);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each entry carries a label, an icon value as a string and a numeric type; the click handler
     * switches on that type, not on the position. The "发货需知" entry (type 7) is left out in the
     * custom edition.
     */
    private List<NameAndValue> buildMenuItems() {

        menuItems.add(new NameAndValue("统计数据", R.mipmap.index_tongji + "", 1));
        menuItems.add(new NameAndValue("服务范围", R.mipmap.index_fuwu + "", 2));
        menuItems.add(new NameAndValue("电子区域查询", "2131493020", 8));
        menuItems.add(new NameAndValue("违禁物品", R.mipmap.index_wj + "", 3));
        menuItems.add(new NameAndValue("价格时效", R.mipmap.index_jiage + "", 4));
        menuItems.add(new NameAndValue("网禁物品", R.mipmap.index_wj + "", 5));
        menuItems.add(new NameAndValue("包装规范", R.mipmap.index_bzgf + "", 6));
        if (!AppUtil.isCustomEdition())
            menuItems.add(new NameAndValue("发货需知", R.mipmap.index_fhxz + "", 7));

        return menuItems;
    }

    /**
     * 刷新
     */
    PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase refreshView) {
            // After a short delay, restarts from page 1. The spinner is closed as soon as the
            // request is sent, not when the response arrives.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    pageIndex = 1;
                    totalCount = 0;

                    requestData();
                    thirdList.onRefreshComplete();
                }
            }, 500);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase refreshView) {
            LogUtils.i("上拉加载");

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    // For example, with `totalCount` 12 and 10 tips loaded (pages 1 and 2 of 5),
                    // `pageIndex` becomes 3; once 12 are loaded only the toast is shown.
                    if (dayTips.size() >= totalCount) {
                        showLongToast("没有更多数据");
                    } else {
                        pageIndex++;
                        requestData();
                    }

                    thirdList.onRefreshComplete();
                }
            }, 500);

        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_server;
    }

    @Override
    public void initData() {

        /**************************title*/
        titleView.setText(R.string.title_server);
        featureIcon.setImageResource(R.mipmap.index_notify);

        // The horizontal menu list is set up before the custom-edition check so the shortcuts
        // still show when the tip section is hidden.
        dayTips = new ArrayList<>();

        //横向的滚动列表
        firstList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        firstList.setLayoutManager(layoutManager);
        firstAdapter = new DayTipFirstAdapter(getActivity());
        firstAdapter.setItems(buildMenuItems());
        firstList.setAdapter(firstAdapter);

        //特定版本隐藏每日一学
        if (AppUtil.isCustomEdition()) {
            thirdLayout.setVisibility(View.GONE);
        }

        dayTips = new ArrayList<>();
        thirdList.setMode(PullToRefreshBase.Mode.BOTH);
        thirdList.setOnRefreshListener(refreshListener);
        // The adapter gets the same `dayTips` instance that the request callbacks and the click
        // listener read, so all of them see one list.
        dayTipAdapter = new DayTipAdapter(getActivity(), dayTips);
        thirdList.setAdapter(dayTipAdapter);

        // Registered last because both adapters must already exist.
        setListeners();

    }

    /**
     * Values 1, 2 and 3 stand for start, end and middle; any other value leaves both arrows
     * unchanged.
     */
    public void updateArrows(int which) {

        switch (which) {
            case 1://第一个位置
                rightArrow.setVisibility(View.VISIBLE);
                leftArrow.setVisibility(View.INVISIBLE);
                break;
            case 2://最后一个位置
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.INVISIBLE);
                break;
            case 3://中间位置
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
                break;
        }

    }

    public void setListeners() {

        firstList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The state is worked out from visible positions after every scroll. For example,
                // with 8 menu items and items 3–5 visible, first is 3 and 5 + 1 = 6 < 8, so both
                // arrows show.
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                if (firstVisibleItem == 0) {//第一个位置
                    updateArrows(1);
                }
                int position = lastVisibleItem + 1;
                if (position == firstAdapter.getItemCount()) {//最后一个位置
                    updateArrows(2);
                }
                if (firstVisibleItem > 0 && position < firstAdapter.getItemCount()) {//中间位置
                    updateArrows(3);
                }

            }
        });


        firstAdapter.setOnItemClickListener(new OnItemClickListener2() {
            @Override
            public void onItemClick(View view, int position) {

                Intent intent = null;
                // The switch uses each item's type, so reordering `menuItems` does not change
                // where an entry leads. Each case logs its own analytics event before building the
                // intent. The web-based entries differ only in the "type" extra passed to
                // `WebActivity`.
                switch (menuItems.get(position).getType()) {
                    case 1:
                        MobclickAgent.onEvent(getActivity(), CommonConstant.UmengEvent.FUN_STATIS.getEventId());
                        intent = new Intent(getActivity(), OrderStatisActivity.class);
                        break;
                    case 2:
                        MobclickAgent.onEvent(getActivity(), CommonConstant.UmengEvent.FUN_SERVICCE.getEventId());
                        intent = new Intent(getActivity(), ServicePlaceActivity.class);
                        break;
                    case 3:
                        MobclickAgent.onEvent(getActivity(), CommonConstant.UmengEvent.FUN_WJ.getEventId());
                        intent = new Intent(getActivity(), WebActivity.class).putExtra("type", 105);
                        break;
                    case 4:
                        MobclickAgent.onEvent(getActivity(), CommonConstant.UmengEvent.FUN_COST.getEventId());
                        intent = new Intent(getActivity(), CostPriceActivity.class);
                        break;
                    case 5:
                        MobclickAgent.onEvent(getActivity(), CommonConstant.UmengEvent.FUN_WLWJ.getEventId());
                        intent = new Intent(getActivity(), WebActivity.class).putExtra("type", 107);
                        break;
                    case 6:
                        MobclickAgent.onEvent(getActivity(), CommonConstant.UmengEvent.FUN_BZGF.getEventId());
                        intent = new Intent(getActivity(), WebActivity.class).putExtra("type", 108);
                        break;
                    case 7:
                        //特定版本屏蔽"发货需知"
                        if (!AppUtil.isCustomEdition()) {
                            MobclickAgent.onEvent(getActivity(), CommonConstant.UmengEvent.FUN_FHXZ.getEventId());
                            intent = new Intent(getActivity(), WebActivity.class).putExtra("type", 112);
                            break;
                        }
                    case 8:
                        // No analytics event is sent for this entry.
                        intent = new Intent(getActivity(), WebActivity.class).putExtra("type", 113);
                        break;
                }

                // The intent stays null for a type with no case, and then nothing starts.
                if (intent != null) {
                    startActivity(intent);
                }
            }
        });

        dayTipAdapter.setOnDayTipClickListener(new DayTipAdapter.OnDayTipClickListener() {

            @Override
            public void onItemSelected(int position) {
                // Opens the detail screen with only the tip's id, taken from `dayTips` at the
                // adapter position.
                startActivity(new Intent(getActivity(), DayTipDetailActivity.class)
                        .putExtra(DayTipDetailActivity.daytipIdKey, dayTips.get(position).getId()));
            }
        });
    }

    /**
     * 请求每日一学列表
     */
    public void requestData() {

        // The page number and size are sent as strings in the POST body.
        RequestParams params = new RequestParams();
        params.addBodyParameter("pindex", pageIndex + "");
        params.addBodyParameter("psize", pageSize + "");

        sendRequest(HttpRequest.HttpMethod.POST, ApiUrls.dayTipListUrl,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onCancelled() {
                        super.onCancelled();
                        LogUtils.e("网络异常");
                        // Moves back the page that pull-up advanced, so the next pull-up asks for
                        // it again; page 1 is never moved below 1.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        // Falls back to the cache only when nothing is on screen. The "暂无网络" text
                        // set here is what makes the empty view retry when tapped.
                        if (dayTips != null && dayTips.size() == 0) {

                            //加载缓存
                            loadCache();

                            if (dayTips != null && dayTips.size() == 0) {
                                noDataLayout.setVisibility(View.VISIBLE);
                                noDataText.setText("暂无网络");
                                thirdList.setVisibility(View.GONE);
                            }
                        }

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        LogUtils.e("网络异常");
                        // Unlike cancellation, a failure also shows a toast; the rollback and
                        // cache fallback are the same.
                        showToast(R.string.link_network_failure);
                        if (pageIndex > 1) {
                            pageIndex--;
                        }

                        if (dayTips != null && dayTips.size() == 0) {
                            //加载缓存
                            loadCache();
                            if (dayTips != null && dayTips.size() == 0) {
                                noDataLayout.setVisibility(View.VISIBLE);
                                noDataText.setText("暂无网络");
                                thirdList.setVisibility(View.GONE);

                            }
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        try {

                            String mResult = responseInfo.result;
                            LogUtils.i("mResult= " + mResult);

                            BaseOther baseOther = JSON.parseObject(mResult, BaseOther.class);
                            // Status 1 means success. Any other status shows the server message
                            // and leaves the list as it was.
                            if (baseOther.getStatus() == 1) {

                                PageBean pageBean = JSON.parseObject(baseOther.getPage(), PageBean.class);
                                // Taken from the page info of every successful response, including
                                // pages after the first.
                                totalCount = pageBean.getPcount();
                                List<DayTipBean> tempList = JSON.parseArray(baseOther.getData(), DayTipBean.class);
                                if (tempList != null && tempList.size() > 0) {

                                    // A successful first page replaces the list and is stored as
                                    // the offline cache, so the cache only ever holds page 1.
                                    if (1 == pageIndex) {//首次加载清空数据

                                        dayTips.clear();

                                        PrefsObjectStore tipCache = new PrefsObjectStore(getActivity());
                                        tipCache.putObject("daytip_bean", tempList);
                                    }
                                    dayTips.addAll(tempList);
                                }
                            } else {
                                showLongToast(baseOther.getMsg());
                            }
                        } catch (Exception e) {
                            // Parse errors are only logged; the display update below still runs on
                            // whatever `dayTips` holds.
                            ThrowableExtension.printStackTrace(e);
                            LogUtils.e("每日一学解析异常");
                        }

                        // An empty result shows "暂无数据" instead of "暂无网络", so tapping the empty
                        // view does not retry in this case.
                        if (dayTips.size() > 0) {
                            dayTipAdapter.setItems(dayTips);
                            noDataLayout.setVisibility(View.GONE);
                            thirdList.setVisibility(View.VISIBLE);
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                            noDataText.setText("暂无数据");
                            thirdList.setVisibility(View.GONE);

                        }
                    }

                });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // First load of the tip list; the views and adapters were already set up in `initData`.
        requestData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the tab becomes visible again, the menu scrolls back to its first item.
        if (!hidden) {
            //重置到开头的位置
            firstList.smoothScrollToPosition(0);
        }
    }

    /**
     * 控件点击事件
     */
    @OnClick({R.id.id_actionbar_theme2_feature, R.id.id_server_left, R.id.id_server_right, R.id.act_web_nodata})
    public void setViewOnClickListen(View v) {
        switch (v.getId()) {

            case R.id.act_web_nodata:
                // Only the no-network state retries, restarting from page 1; the "暂无数据" state
                // ignores the tap.
                if ("暂无网络".equals(noDataText.getText().toString())) {

                    pageIndex = 1;
                    totalCount = 0;
                    requestData();
                }
                break;

            case R.id.id_actionbar_theme2_feature:
                // The feature icon only shows a "not yet available" toast.
                showLongToast("该功能暂未开放~");
                break;
            case R.id.id_server_left:
                scrollToAdjacentItem(false);
                break;
            case R.id.id_server_right:
                scrollToAdjacentItem(true);
                break;
            default:
                break;

        }
    }

}

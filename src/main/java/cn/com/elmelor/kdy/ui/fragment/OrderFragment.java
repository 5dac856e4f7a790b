package cn.com.elmelor.kdy.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.elmelor.kdy.adapter.FragmentAdapter;
import cn.com.elmelor.kdy.base.BaseFragment;
import cn.com.elmelor.kdy.huisen.R;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单: four pages of orders by status, 待揽件 / 已揽件 / 已转单 / 已拒绝, with a tab row and an
 * indicator line that follows the pager.
 * Arguments: "flag" 1 (set by MainActivity when a push about a new order is opened) goes to the
 * 待揽件 page and reloads it; "page" picks the page shown first (OrderHandlerActivity).
 */
public class OrderFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(R.id.id_order_tab_receive)
    private TextView receiveTab;
    @ViewInject(R.id.id_order_tab_took)
    private TextView tookTab;
    @ViewInject(R.id.id_order_tab_turn)
    private TextView turnTab;
    @ViewInject(R.id.id_order_tab_refuse)
    private TextView refuseTab;
    @ViewInject(R.id.id_order_tab_line)
    private ImageView tabLine;
    @ViewInject(R.id.id_order_viewpager)
    private ViewPager viewPager;

    private TextView[] tabs;
    private OrderReceiveFragment receiveFragment;
    private int tabWidth;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_order;
    }

    @Override
    public void initData() {
        tabs = new TextView[]{receiveTab, tookTab, turnTab, refuseTab};
        receiveFragment = new OrderReceiveFragment();
        List<Fragment> pages = new ArrayList<>();
        pages.add(receiveFragment);
        pages.add(new OrderTookFragment());
        pages.add(new OrderTurnFragment());
        pages.add(new OrderRefuseFragment());
        // All pages stay alive, so each list keeps its data while switching tabs.
        viewPager.setOffscreenPageLimit(pages.size());
        viewPager.setAdapter(new FragmentAdapter(getChildFragmentManager(), pages));
        viewPager.addOnPageChangeListener(new TabPageChangeListener());

        tabWidth = getResources().getDisplayMetrics().widthPixels / tabs.length;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabLine.getLayoutParams();
        lp.width = tabWidth;
        tabLine.setLayoutParams(lp);

        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }

        int page = getArguments().getInt("page", 0);
        viewPager.setCurrentItem(page);
        updateTextColor(page);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // MainActivity updates the flag in these arguments every time it shows this tab.
        if (!hidden && getArguments().getInt("flag") == 1) {
            viewPager.setCurrentItem(0);
            // 更新单据列表; a page whose view is not made yet loads when it is shown.
            if (receiveFragment.getView() != null) {
                receiveFragment.onRefresh();
            }
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                viewPager.setCurrentItem(i);
            }
        }
    }

    /**
     * The selected tab is black, the others use the tab colour.
     */
    private void updateTextColor(int position) {
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(ContextCompat.getColor(getActivity(),
                    i == position ? R.color.black : R.color.tab_txt));
        }
    }

    private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabLine.getLayoutParams();
            lp.leftMargin = (int) ((position + positionOffset) * tabWidth);
            tabLine.setLayoutParams(lp);
        }

        @Override
        public void onPageSelected(int position) {
            updateTextColor(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}

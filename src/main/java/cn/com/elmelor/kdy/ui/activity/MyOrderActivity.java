/*
 * Shows orders on two swipeable pages, a pending list and an already-printed list, under three tab
 * labels and a sliding underline. The pager and the tabs stay in step both ways. Tapping a tab
 * sets the pager page, and the pager's listener recolors the labels when a page is selected and
 * moves the underline while scrolling. Page 0 pairs with the pending tab and page 1 with the third
 * tab ("ok").
 */
package cn.com.elmelor.kdy.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.elmelor.kdy.adapter.FragmentAdapter;
import cn.com.elmelor.kdy.base.BaseActivity;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.fragment.MyOrderAlreadyPrintFragment;
import cn.com.elmelor.kdy.ui.fragment.MyOrderListFragment;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.id_actionbar_theme1_break)
    private ImageView mImageViewBreak;
    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView mTextViewTitle;
    @ViewInject(R.id.id_actionbar_theme1_feature_iv)
    private ImageView mImageViewFeature;
    @ViewInject(R.id.id_pending_order)
    private TextView mTextViewPending;
    @ViewInject(R.id.id_to_print_order)
    private TextView mTextViewPrinted;
    @ViewInject(R.id.id_ok_order)
    private TextView mTextViewOk;
    @ViewInject(R.id.id_tab_line)
    private ImageView mImageViewLine;
    @ViewInject(R.id.id_viewpager)
    private ViewPager mViewPager;

    private FragmentAdapter mFragmentAdapter;
    private Fragment mFragmentPending, mFragmentPrinted;
    private List<Fragment> mFragmentList = new ArrayList<>();
    /**
     * Screen width in pixels, filled by initImageLine. The underline math in onPageScrolled
     * divides it between the two pages.
     */
    private int screenWidth;

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_order;
    }

    @Override
    public void initData() {
        mTextViewTitle.setText("我的订单");
        mImageViewFeature.setImageResource(R.mipmap.index_search);
        // With two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // recreate them.
        mViewPager.setOffscreenPageLimit(2);
        mFragmentPending = MyOrderListFragment.newInstance("pending");
        mFragmentPrinted = new MyOrderAlreadyPrintFragment();
        // Clearing first keeps exactly two entries if initData runs again on this instance.
        mFragmentList.clear();
        mFragmentList.add(mFragmentPending);
        mFragmentList.add(mFragmentPrinted);
        mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);
        mViewPager.setAdapter(mFragmentAdapter);
        mViewPager.addOnPageChangeListener(new TabPageChangeListener());
        initImageLine();
        bindListeners();
    }

    /**
     * 给各控件设置点击监听
     */
    private void bindListeners() {
        mImageViewBreak.setOnClickListener(this);
        mImageViewFeature.setOnClickListener(this);
        mTextViewPending.setOnClickListener(this);
        mTextViewPrinted.setOnClickListener(this);
        mTextViewOk.setOnClickListener(this);
    }

    private void initImageLine() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Each page's tab area is half the screen, so the underline gets width screenWidth / 2,
        // for example 540 px on a 1080 px screen.
        screenWidth = dm.widthPixels;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mImageViewLine.getLayoutParams();
        lp.width = screenWidth / 2;
        mImageViewLine.setLayoutParams(lp);
    }

    @Override
    public void setViewOnClickListen(View view) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_actionbar_theme1_break:
                finish();
                break;
            case R.id.id_actionbar_theme1_feature_iv:
                //右图标就是搜索功能

                break;
            case R.id.id_pending_order:
                //未出库订单列表
                updateTextColor(0);
                // onPageSelected applies the same colors again once the page actually changes.
                mViewPager.setCurrentItem(0);
                break;
            case R.id.id_to_print_order:
                //待出库订单列表
                break;
            case R.id.id_ok_order:

                // The third label maps to page 1, the already-printed fragment.
                updateTextColor(1);
                mViewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    private void updateTextColor(int position){
        // Every label is reset first, the pending label to took_defeateds and the other two to
        // tab_txt. Then only the selected one turns black.
        mTextViewPending.setTextColor(ContextCompat.getColor(this, R.color.took_defeateds));
        mTextViewPrinted.setTextColor(ContextCompat.getColor(this, R.color.tab_txt));
        mTextViewOk.setTextColor(ContextCompat.getColor(this, R.color.tab_txt));

        //选中的标签文字设为黑色
        TextView selected;
        switch (position){
            case 0:
                selected = mTextViewPending;
                break;
            case 1:
                selected = mTextViewOk;
                break;
            // A position other than 0 or 1 returns after the reset, leaving no label black.
            default:
                return;
        }
        selected.setTextColor(ContextCompat.getColor(this, R.color.black));
    }



    private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mImageViewLine.getLayoutParams();
            // position + positionOffset is the fractional page. On a 1080 px screen, dragging
            // halfway from page 0 gives (0 + 0.5) * 1080 / 2 = 270 px, and settling on page 1
            // gives 540.
            lp.leftMargin = (int) ((position + positionOffset) * screenWidth / 2);
            mImageViewLine.setLayoutParams(lp);

        }

        @Override
        public void onPageSelected(int position) {
            updateTextColor(position);
        }


        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }
}

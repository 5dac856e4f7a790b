/*
 * Opens one of three order forms, chosen by an int intent extra, and keeps its inputs in view
 * while typing. initData reads the mode, and showStatePage sets the title, inflates the matching
 * stub and binds that form's inputs to this activity's onTouch. Each touch on such an input
 * schedules a smooth scroll of the outer ScrollView toward its bottom.
 */
package cn.com.elmelor.kdy.ui.activity;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.elmelor.kdy.base.BaseActivity;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.view.input.CustomEditText;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class OrderSingleActivity extends BaseActivity implements View.OnTouchListener {
    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView titleView;
    @ViewInject(R.id.item_order_single_confirm)
    private ViewStub confirmStub;
    @ViewInject(R.id.item_order_single_turn)
    private ViewStub turnStub;
    @ViewInject(R.id.item_order_single_defeated)
    private ViewStub defeatedStub;
    @ViewInject(R.id.id_order_single_scroll)
    private ScrollView scrollView;
    /**
     * Value of the int extra keyed "OrderSingleActivity", 0 when absent; any value other than 1, 2
     * or 3 inflates no form and leaves the title as the layout set it.
     */
    private int orderMode;

    //为单号和重量输入框绑定触摸监听
    private void bindNumberInputs(View confirmView) {
        CustomEditText numberEdit = (CustomEditText) confirmView.findViewById(R.id.id_order_single_number);
        // The listener goes on the inner EditText returned by getEditText, not on the
        // CustomEditText wrapper.
        EditText editText = numberEdit.getEditText();
        EditText weightEdit = (EditText) confirmView.findViewById(R.id.id_order_single_weight);
        editText.setOnTouchListener(this);
        weightEdit.setOnTouchListener(this);
    }

    //为名称输入框绑定触摸监听
    private void bindNameInput(View turnView) {
        CustomEditText nameEdit = (CustomEditText) turnView.findViewById(R.id.id_order_single_name);
        EditText editText = nameEdit.getEditText();
        editText.setOnTouchListener(this);
    }

    //为描述输入框绑定触摸监听
    private void bindDescInput(View defeatedView) {
        EditText descEdit = (EditText) defeatedView.findViewById(R.id.id_order_single_desc);
        descEdit.setOnTouchListener(this);
    }

    //根据标识初始化页面
    private void showStatePage() {
        // A ViewStub can be inflated only once; this holds because initData is the only caller.
        switch (orderMode) {
            case 1://确认页面
                titleView.setText(R.string.title_confirm);
                View confirmView = confirmStub.inflate();
                bindNumberInputs(confirmView);
                break;
            case 2://转件页面
                titleView.setText(R.string.title_turn);
                View turnView = turnStub.inflate();
                bindNameInput(turnView);
                break;
            case 3://问题件页面
                titleView.setText(R.string.title_defeated);
                View defeatedView = defeatedStub.inflate();
                bindDescInput(defeatedView);
                break;
        }
    }

    private void initEmptyState() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_single;
    }

    @Override
    public void initData() {
        orderMode = getIntent().getIntExtra("OrderSingleActivity", 0);
        showStatePage();
        initEmptyState();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //延迟后平滑滚动到底部
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, scrollView.getHeight() + 300);
            }
        }, 200);
        return false;
    }

    @OnClick({R.id.id_actionbar_theme1_break, R.id.id_actionbar_theme1_feature})
    @Override
    public void setViewOnClickListen(View view) {
        switch (view.getId()) {
            case R.id.id_actionbar_theme1_break:
                finish();
                break;
            case R.id.id_actionbar_theme1_feature:
                break;
        }
    }


}

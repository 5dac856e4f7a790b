/*
 * Shows a fixed page: the title bar text comes from resources and the back button closes the
 * activity.
 */
package cn.com.elmelor.kdy.ui.activity;

import android.view.View;
import android.widget.TextView;

import cn.com.elmelor.kdy.base.BaseActivity;
import cn.com.elmelor.kdy.huisen.R;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class OrderItemActivity extends BaseActivity {
    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView titleView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_item;
    }

    @Override
    public void initData() {
        titleView.setText(R.string.title_order_item);
    }

    /**
     * Only the back button is bound here, so the switch needs just one case.
     */
    @OnClick(R.id.id_actionbar_theme1_break)
    @Override
    public void setViewOnClickListen(View view) {
        switch (view.getId()) {
            case R.id.id_actionbar_theme1_break:
                finish();
                break;
        }
    }
}

package cn.com.elmelor.kdy.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.elmelor.kdy.base.BaseActivity;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.fragment.OrderFragment;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 订单处理: the order lists of the order tab, opened from the work grid. The extra
 * "OrderHandlerActivity" picks the first page: 1 the orders waiting for pickup (接单), 2 the
 * orders already picked up (揽件).
 */
public class OrderHandlerActivity extends BaseActivity {

    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView titleView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_handler_host;
    }

    @Override
    public void initData() {
        titleView.setText("订单处理");
        int type = getIntent().getIntExtra("OrderHandlerActivity", 1);

        OrderFragment orderFragment = new OrderFragment();
        Bundle data = new Bundle();
        data.putInt("page", type == 2 ? 1 : 0);
        orderFragment.setArguments(data);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.id_order_handler_content, orderFragment)
                .commit();
    }

    @Override
    @OnClick(R.id.id_actionbar_theme1_break)
    public void setViewOnClickListen(View view) {
        switch (view.getId()) {
            case R.id.id_actionbar_theme1_break:
                finish();
                break;
        }
    }
}

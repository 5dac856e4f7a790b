/*
 * Shows the appreciation screen. initData sets the title, hides the share entry when AppUtil
 * reports sharing disabled, and shows the device-ID binding entry only for admins. The click
 * handler logs a Umeng event for each entry, then either opens a screen or shows the share popup.
 * Activity results are passed back to that popup.
 */
package cn.com.elmelor.kdy.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.com.elmelor.kdy.base.BaseFragment;
import cn.com.elmelor.kdy.contacts.CommonConstant;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.activity.AppreciationSMSActivity;
import cn.com.elmelor.kdy.ui.activity.DeviceIdBindActivity;
import cn.com.elmelor.kdy.ui.view.picker.SharePopup;
import cn.com.elmelor.kdy.utils.AppUtil;

import com.melnodex.lib.util.PrefsHelper;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

public class AppreciationFragment extends BaseFragment {

    @ViewInject(R.id.id_actionbar_theme2_title)
    private TextView titleView;
    @ViewInject(R.id.id_appreciation_deviceid_bind)
    private TextView deviceIdBindView;
    @ViewInject(R.id.id_appreciation_share)
    private TextView shareView;

    /**
     * Created in initData and used by the share click and by onActivityResult, so both assume
     * initData has already run.
     */
    private SharePopup shareHelper;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_appreciation;
    }

    @Override
    public void initData() {
        titleView.setText(R.string.title_appreciation);
        if (AppUtil.isShareDisabled()) {
            shareView.setVisibility(View.GONE);
        }
        shareHelper = new SharePopup(getActivity(), shareView);
        // The stored "isadmin" preference may be absent; the null check keeps unboxing from
        // failing, and only the value 1 makes the binding entry visible, otherwise it keeps its
        // layout visibility.
        Integer isAdmin = PrefsHelper.getInt(getActivity(), "isadmin");
        if (isAdmin != null && 1 == isAdmin) {
            deviceIdBindView.setVisibility(View.VISIBLE);
        }
    }

    @OnClick({R.id.id_appreciation_sms, R.id.id_appreciation_share, R.id.id_appreciation_deviceid_bind})
    public void setViewOnClickListen(View view) {
        // Stays null on the share path, which returns early, so only the SMS and device-binding
        // branches reach startActivity.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.id_appreciation_sms:
                MobclickAgent.onEvent(getActivity(), CommonConstant.UmengEvent.FUN_SMS_FIND.getEventId());
                intent = new Intent(getActivity(), AppreciationSMSActivity.class);
                break;
            case R.id.id_appreciation_share:
                MobclickAgent.onEvent(getActivity(), CommonConstant.UmengEvent.FUN_SHARE.getEventId());
                shareHelper.show2();
                return;

            case R.id.id_appreciation_deviceid_bind:
                MobclickAgent.onEvent(getActivity(), CommonConstant.UmengEvent.FUN_DEVICE.getEventId());
                intent = new Intent(getActivity(), DeviceIdBindActivity.class);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its request code, is handed to the share popup.
        shareHelper.onActivityResult(requestCode, resultCode, data);
    }
}

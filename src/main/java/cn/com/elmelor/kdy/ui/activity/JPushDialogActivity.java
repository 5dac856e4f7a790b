/*
 * Shows a dialog-styled screen for a push message. OK opens MainActivity with a marker extra and
 * then closes, because it falls through to the cancel case; cancel just closes.
 */
package cn.com.elmelor.kdy.ui.activity;

import android.content.Intent;
import android.view.View;

import cn.com.elmelor.kdy.base.BaseActivity;
import cn.com.elmelor.kdy.huisen.R;

import com.lidroid.xutils.view.annotation.event.OnClick;

public class JPushDialogActivity extends BaseActivity {
    /**
     * Used as both the extra key and its value, so MainActivity can detect that it was opened from
     * this dialog.
     */
    public static String jpushTag = "JPush";

    @Override
    public int getLayoutId() {
        return R.layout.activity_dialog_jpush;
    }

    @Override
    public void initData() {
    }

    @Override
    @OnClick({R.id.umeng_update_id_cancel, R.id.umeng_update_id_ok})
    public void setViewOnClickListen(View v) {
        switch (v.getId()) {
            case R.id.umeng_update_id_ok:
                Intent intent;
                // Both branches build the same Intent, whether or not this activity was started
                // with extras.
                if (getIntent().getExtras() == null) {
                    intent = new Intent(JPushDialogActivity.this, MainActivity.class);
                } else {
                    intent = new Intent(JPushDialogActivity.this, MainActivity.class);
                }
                intent.putExtra(jpushTag, jpushTag);
                // NEW_TASK together with CLEAR_TOP brings an existing MainActivity in the task
                // forward and clears the activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // fall through: the dialog closes in both cases
            case R.id.umeng_update_id_cancel:
                finish();
                break;
        }
    }

    public void jumpToTestActivity(View view) {
    }
}

package cn.com.elmelor.kdy.task.pay;

import com.lidroid.xutils.util.LogUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Result of a share to QQ; the outcome is only logged.
 */
public class QqUiListener implements IUiListener {

    @Override
    public void onError(UiError error) {
        LogUtils.e("QQ分享失败:" + error.errorCode + " " + error.errorMessage);
    }
}

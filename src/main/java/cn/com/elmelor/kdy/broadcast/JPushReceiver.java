/*
 * Reacts to JPush broadcasts by branching on the intent action: a received notification plays a
 * sound and checks whether the app is in the background, an opened notification brings up
 * MyOrderActivity, and every other action is only logged.
 */
package cn.com.elmelor.kdy.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.ui.activity.MyOrderActivity;
import cn.com.elmelor.kdy.utils.AppBackgroundChecker;
import cn.com.elmelor.kdy.utils.DbRecordUtils;
import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.util.LogUtils;

public class JPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the notification-received branch reads this bundle, to get the notification id.
        Bundle bundle = intent.getExtras();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            //静默注册
            LogUtils.i(" 接收Registration Id");
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            //接收来自JPush的消息体
            LogUtils.i(" 接收到推送下来的自定义消息:");
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            //接收到JPush的通知
            LogUtils.i(" 接收到推送下来的通知 ");
            // The sound plays for every received notification, whether the app is in front or in
            // the background.
            DbRecordUtils.playSound(context, R.raw.dd);
            Log.i("JPush", "[MyReceiver] 接收到推送下来的通知的ID: " + bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
            // The background check only decides whether one extra log line is written.
            boolean result = AppBackgroundChecker.isAppInBackground(context);
            if (result) {
                Log.i("AppIsBackground后台", "AppIsBackground");
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            //默认跳转启动activity
            LogUtils.i(" 打开推送下来的通知 ");
            Intent i = new Intent(context, MyOrderActivity.class);
            // NEW_TASK is required because a receiver's context is not an activity; CLEAR_TOP
            // finishes any activities above an existing MyOrderActivity in its task so that it
            // comes to the front.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            LogUtils.i(" 打开一个网页等");
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // A missing extra reads as false, so an absent state is logged as disconnected.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            LogUtils.d("[MyReceiver]" + intent.getAction() + "connected state change to " + connected);
        } else {
            // Actions without their own branch, including unknown ones, are only logged at debug
            // level.
            LogUtils.d("[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }
}

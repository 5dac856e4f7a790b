/*
 * Finds this app's process among the running processes and counts any importance other than
 * IMPORTANCE_FOREGROUND as background.
 */
package cn.com.elmelor.kdy.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Tells whether the app's process is currently out of the foreground.
 */
public class AppBackgroundChecker {

    public static boolean isAppInBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // A null process list is treated as background.
        if (processes == null) {
            return true;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process named exactly like the package is checked; other processes of the
            // app are skipped.
            if (packageName.equals(process.processName)) {
                // A visible but not foreground process also counts as background.
                return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        // If no process matches the package name, the app is treated as background.
        return true;
    }
}

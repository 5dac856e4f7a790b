/*
 * Tells whether any of the given runtime permissions is currently denied to the app, checking each
 * one through ContextCompat against the stored context.
 */
package cn.com.elmelor.kdy.task;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 权限检查器
 */

public class PermissionChecker {

    // 上下文
    private Context context;

    public PermissionChecker(Context context) {
        this.context = context;
    }

    /**
     * 判断权限是否被拒绝
     */
    private boolean isPermissionDenied(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }

    /**
     * 给定的权限中是否有被拒绝的
     */
    public boolean hasDeniedPermission(String... permissions) {
        // Stops at the first denied permission; an empty argument list returns false.
        for (String permission : permissions) {
            if (isPermissionDenied(permission)) {
                return true;
            }
        }
        return false;
    }
}

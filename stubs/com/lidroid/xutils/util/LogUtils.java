// Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: log helper tagged with the calling class.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    /**
     * Unlike xUtils, there are no allow flags or tag prefix, so every call logs with this bare
     * tag.
     */
    private static String tag() {
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String className = caller.getClassName();
        className = className.substring(className.lastIndexOf('.') + 1);
        return className + "." + caller.getMethodName() + "(L:" + caller.getLineNumber() + ")";
    }

    public static void d(String content) {
        Log.d(tag(), content);
    }

    public static void i(String content) {
        Log.i(tag(), content);
    }

    public static void i(String content, Throwable tr) {
        Log.i(tag(), content, tr);
    }

    public static void e(String content) {
        Log.e(tag(), content);
    }

    public static void e(String content, Throwable tr) {
        Log.e(tag(), content, tr);
    }
}

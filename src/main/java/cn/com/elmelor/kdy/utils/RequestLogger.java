/*
 * Logs an xUtils request's body parameters, method, URL and expected result type, with each line
 * prefixed by the application's package name.
 */
package cn.com.elmelor.kdy.utils;

import android.content.Context;

import cn.com.elmelor.kdy.ui.DdpApplication;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.lang.reflect.Field;

public class RequestLogger {
    public static void logRequest(HttpRequest.HttpMethod method, String url, RequestParams params, Class<?> valueType) {
        Context context = DdpApplication.getInstance();
        try {
            //请求参数
            if (params != null) {
                // RequestParams keeps its body parameters in a private field, which is read here
                // by reflection. If the field is absent, the exception is printed and the
                // remaining log lines in the try are skipped.
                Field bodyParamsField = RequestParams.class.getDeclaredField("bodyParams");
                bodyParamsField.setAccessible(true);
                Object paramss = bodyParamsField.get(params);
                LogUtils.i(
                        (new StringBuilder()).append(context.getPackageName()).append("请求参数 :")
                                .append(paramss == null ? "null" : paramss.toString()).toString());
            }

            //请求方式
            LogUtils.i(context.getPackageName() + "请求方式 :" + method);

            //指定连接
            LogUtils.i(context.getPackageName() + "指定连接 :" + url);
            // A null valueType throws here, and the catch below prints it.
            LogUtils.i(context.getPackageName() + "映射类型 :" + valueType.getName());

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}

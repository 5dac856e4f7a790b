/*
 * Callback reporting a success flag together with a URL string.
 */
package cn.com.elmelor.kdy.task;

public interface ResultListener {
    void onResult(boolean isSuccess, String url);
}

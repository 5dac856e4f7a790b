package cn.com.elmelor.kdy.task;

/**
 * 请求监听
 */
public abstract class RequestListener {
    /**
     * onFailure and onStart default to doing nothing. Only onSuccess must be implemented.
     */
    public void onFailure() {
    }

    public abstract void onSuccess(String result);

    public void onStart() {
    }
}

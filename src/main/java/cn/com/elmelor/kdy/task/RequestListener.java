package cn.com.elmelor.kdy.task;

/**
 * 请求监听
 */
public abstract class RequestListener {
    /**
     * onStart and onFinish default to doing nothing. Only onSuccess must be implemented.
     */
    public void onStart() {
    }

    public abstract void onSuccess(String result);

    public void onFinish() {
    }
}

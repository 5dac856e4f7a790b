package cn.com.elmelor.kdy.task;

/**
 * 结果监听器
 */
public interface ResultCallback {
    /**
     * 有结果
     *
     * @param result 结果字符串
     * @param type   结果类别
     */
    public void onResult(String result, int type);
}

/*
 * Passes a selected item, as a string, back to the listener's owner.
 */
package cn.com.elmelor.kdy.task;

/**
 * 点击选择 接口
 */
public interface OnSelectListener {
    public void onClick(String item);
}

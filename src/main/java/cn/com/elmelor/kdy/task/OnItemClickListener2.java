/*
 * Reports a click on a list item as the clicked view and its position.
 */
package cn.com.elmelor.kdy.task;

import android.view.View;

/**
 * 条目点击接口
 */
public interface OnItemClickListener2 {
    public void onItemClick(View view, int position);
}

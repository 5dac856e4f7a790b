/*
 * Callback that hands over a StringBuffer together with a ListData object.
 */
package cn.com.elmelor.kdy.task;

import cn.com.elmelor.kdy.bean.ListData;

public interface ListDataCallback {
    void onData(StringBuffer sb, ListData data);
}

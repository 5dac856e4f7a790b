package cn.com.elmelor.kdy.task;

import cn.com.elmelor.kdy.bean.CustomFilterBean;

/**
 * 列表过滤工具回调
 */
public interface FilterCallback {

    /**
     * 过滤处理
     * @param newFilter 新的过滤对象
     */
    void onFilter(int type,int level,CustomFilterBean newFilter);

}

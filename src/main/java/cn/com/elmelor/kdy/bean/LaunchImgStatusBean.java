/*
 * Extends Base with a data list of LaunchImgBean entries; the list is null until setData runs, and
 * the getter returns the same list object rather than a copy.
 */
package cn.com.elmelor.kdy.bean;

import cn.com.elmelor.kdy.bean.json.Base;

import java.util.List;

public class LaunchImgStatusBean extends Base {

    private List<LaunchImgBean> data;

    public List<LaunchImgBean> getData() {
        return data;
    }

    public void setData(List<LaunchImgBean> data) {
        this.data = data;
    }
}

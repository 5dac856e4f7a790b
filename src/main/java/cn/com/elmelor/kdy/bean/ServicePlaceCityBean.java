/*
 * Pairs a title with a list of city strings; the accessors expose mCityList as property cityList
 * and keep the list reference they are given.
 */
package cn.com.elmelor.kdy.bean;

import java.util.List;

public class ServicePlaceCityBean {
    private String title;
    private List<String> mCityList;

    public List<String> getCityList() {
        return mCityList;
    }

    public String getTitle() {
        return title;
    }

    public void setCityList(List<String> cityList) {
        mCityList = cityList;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

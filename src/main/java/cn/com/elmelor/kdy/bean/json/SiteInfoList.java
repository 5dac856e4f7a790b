/*
 * Holds an error message, an error code and a list of SiteInfo records, each behind a plain getter
 * and setter; nothing is checked, so any of the three may be null.
 */
package cn.com.elmelor.kdy.bean.json;

import cn.com.elmelor.kdy.db.SiteInfo;

import java.util.List;

public class SiteInfoList {
    private String errormsg;
    private String errorcode;
    private List<SiteInfo> data;

    public String getErrormsg(){
        return errormsg;
    }

    public void setErrormsg(String errormsg){
        this.errormsg = errormsg;
    }

    public String getErrorcode(){
        return errorcode;
    }

    public void setErrorcode(String errorcode){
        this.errorcode = errorcode;
    }

    public List<SiteInfo> getData(){
        return data;
    }

    public void setData(List<SiteInfo> data){
        this.data = data;
    }
}

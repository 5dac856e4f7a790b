/*
 * Data for one daily tip item: title, description, preview picture, content and bookkeeping values
 * such as show date, read count and close flag, all held as strings behind plain accessors. It is
 * Serializable, so an instance can be passed as a whole through Java serialization.
 */
package cn.com.elmelor.kdy.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding, removing or
 * retyping a field changes that id, and instances serialized before the change then fail to
 * deserialize.
 */
public class DayTipBean implements Serializable {

    private String id;
    private String titleName;
    private String titleDescribe;
    private String previewPic;
    /**
     * Dates and times here are kept as unparsed strings. Sorting or comparing them as strings only
     * matches time order if every value uses the same fixed-width format.
     */
    private String showDate;
    private String createTime;
    /**
     * Close state held as text, not a boolean. Callers choose which string value means closed.
     */
    private String isClose;
    /**
     * The count is a String, so incrementing or comparing it needs a parse by the caller, which
     * fails on null or non-numeric text.
     */
    private String readCounts;
    private String titleContent;
    private String updateTime;
    private String issueDep;

    public String getCreateTime() {
        return createTime;
    }

    public String getId() {
        return id;
    }

    public String getIsClose() {
        return isClose;
    }

    public String getIssueDep() {
        return issueDep;
    }

    public String getPreviewPic() {
        return previewPic;
    }

    public String getReadCounts() {
        return readCounts;
    }

    public String getShowDate() {
        return showDate;
    }

    public String getTitleContent() {
        return titleContent;
    }

    public String getTitleDescribe() {
        return titleDescribe;
    }

    public String getTitleName() {
        return titleName;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsClose(String isClose) {
        this.isClose = isClose;
    }

    public void setIssueDep(String issueDep) {
        this.issueDep = issueDep;
    }

    public void setPreviewPic(String previewPic) {
        this.previewPic = previewPic;
    }

    public void setReadCounts(String readCounts) {
        this.readCounts = readCounts;
    }

    public void setShowDate(String showDate) {
        this.showDate = showDate;
    }

    public void setTitleContent(String titleContent) {
        this.titleContent = titleContent;
    }

    public void setTitleDescribe(String titleDescribe) {
        this.titleDescribe = titleDescribe;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}

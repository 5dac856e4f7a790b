/*
 * Describes one launch image by its title, image address, link, local name and path, status, id
 * and start and end times, each with a plain getter and setter. The class implements Serializable
 * without declaring serialVersionUID, so Java computes that id from the class shape. Adding,
 * removing or retyping a field then makes copies serialized earlier fail to read back.
 */
package cn.com.elmelor.kdy.bean;

import java.io.Serializable;

public class LaunchImgBean implements Serializable {
    private String endTime; //广告结束时间
    private String imagesLink; //广告链接
    /**
     * imagesLocal and imagesName are not tied to imagesUrl by any logic here; each is set on its
     * own.
     */
    private String imagesLocal;
    private String imagesName;
    /**
     * imagesStatus is an int whose values this class does not interpret.
     */
    private int imagesStatus;
    private String imagesTitle;  //广告标题
    private String imagesUrl;  //广告图片地址
    /**
     * startTime and endTime are Strings that nothing here parses, so comparing them with a clock
     * means parsing them first.
     */
    private String startTime; //广告开始时间
    private int imagesId;//广告id


    public String getEndTime() {
        return endTime;
    }

    public int getImagesId() {
        return imagesId;
    }

    public String getImagesLink() {
        return imagesLink;
    }

    public String getImagesLocal() {
        return imagesLocal;
    }

    public String getImagesName() {
        return imagesName;
    }

    public int getImagesStatus() {
        return imagesStatus;
    }

    public String getImagesTitle() {
        return imagesTitle;
    }

    public String getImagesUrl() {
        return imagesUrl;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setImagesId(int imagesId) {
        this.imagesId = imagesId;
    }

    public void setImagesLink(String imagesLink) {
        this.imagesLink = imagesLink;
    }

    public void setImagesLocal(String imagesLocal) {
        this.imagesLocal = imagesLocal;
    }

    public void setImagesName(String imagesName) {
        this.imagesName = imagesName;
    }

    public void setImagesStatus(int imagesStatus) {
        this.imagesStatus = imagesStatus;
    }

    public void setImagesTitle(String imagesTitle) {
        this.imagesTitle = imagesTitle;
    }

    public void setImagesUrl(String imagesUrl) {
        this.imagesUrl = imagesUrl;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}

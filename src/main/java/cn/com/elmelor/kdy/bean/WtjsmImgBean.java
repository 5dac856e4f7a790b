/*
 * Plain holder of ten string fields, each with one getter and one setter and no validation or
 * conversion. Every field starts as null and keeps whatever its setter last received, including
 * null or empty strings. registerDate is held as a string, so no date format is enforced here.
 */
package cn.com.elmelor.kdy.bean;

public class WtjsmImgBean {
    private String id;
    /**
     * Stored exactly as set; this class neither encodes, decodes nor checks the length of this
     * value.
     */
    private String imgstr;
    private String recordName;
    private String post;
    private String site;
    private String siteCode;
    private String registerDate;
    private String picType;
    private String billCode;
    private String picFormat;

    public String getBillCode() {
        return billCode;
    }

    public String getId() {
        return id;
    }

    public String getImgstr() {
        return imgstr;
    }

    public String getPicFormat() {
        return picFormat;
    }

    public String getPicType() {
        return picType;
    }

    public String getPost() {
        return post;
    }

    public String getRecordName() {
        return recordName;
    }

    public String getRegisterDate() {
        return registerDate;
    }

    public String getSite() {
        return site;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public void setBillCode(String billCode) {
        this.billCode = billCode;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImgstr(String imgstr) {
        this.imgstr = imgstr;
    }

    public void setPicFormat(String picFormat) {
        this.picFormat = picFormat;
    }

    public void setPicType(String picType) {
        this.picType = picType;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }

    public void setRegisterDate(String registerDate) {
        this.registerDate = registerDate;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }
}

/*
 * Holds one scan record as five Strings, id, billCode, opTime, scanType and isupload, with no
 * conversion between them.
 */
package cn.com.elmelor.kdy.bean;

//以下为需要的属性
public class ListData {
    /**
     * Even id and isupload are Strings, so a numeric id or an upload flag stays text, and
     * comparing two of them needs equals rather than ==.
     */
    private String id;
    private String billCode;
    private String opTime;
    private String scanType;
    private String isupload;

    public String getBillCode() {
        return billCode;
    }

    public String getId() {
        return id;
    }

    public String getIsupload() {
        return isupload;
    }

    public String getOpTime() {
        return opTime;
    }

    public String getScanType() {
        return scanType;
    }

    public void setBillCode(String billCode) {
        this.billCode = billCode;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsupload(String isupload) {
        this.isupload = isupload;
    }

    public void setOpTime(String opTime) {
        this.opTime = opTime;
    }

    public void setScanType(String scanType) {
        this.scanType = scanType;
    }
}

/*
 * Describes one operation picture tied to a waybill, stored as a row of DDPPS_OPT_IMG through the
 * xUtils database layer, which maps each field to a column of the same name. The image itself
 * travels as text in imgstr, alongside who took it, at which site, when, and its type and format,
 * and every value is kept as a String. Unlike LcjInto, the upload flag and upload time are
 * ordinary fields here, so upload state is persisted with the row and can be queried. The only
 * behaviour beyond plain accessors is toString, which renders the fields for logging.
 */
package cn.com.elmelor.kdy.db;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "DDPPS_OPT_IMG")
public class OptImg {
    /**
     * siteCode holds the site id and scanSite the site name, so a row carries both the code and
     * the readable name.
     */
    private String siteCode;//站点id
    /**
     * id is a String key that xUtils will not auto-increment, so callers must assign a unique
     * value before saving the row.
     */
    @Id(column = "id")
    private String id;
    private String billCode;//运单号
    private String scanSite;//站点名称
    private String scanMan;//员工姓名
    private String scanManCode;//员工Id
    /**
     * opTime and optDate are separate text columns; nothing here relates them or enforces a date
     * format.
     */
    private String opTime;//扫描时间
    private String optDate;
    private String picType;//图片类型
    private String customerName;//客户名称
    private String modifyDate;
    private String picFormat;
    /**
     * imgstr carries the picture content as a String, so a row's size grows with the image, and it
     * is read and written like any other column.
     */
    private String imgstr;
    /**
     * isupload and uploadtime are not transient, so changing them and saving the object updates
     * the stored upload state.
     */
    private String isupload;
    private String uploadtime;
    private String remark;
    /**
     * column1 to column10 are generic String columns with no meaning set by this class; each maps
     * to a column of the same name.
     */
    private String column1;
    private String column2;
    private String column3;
    private String column4;
    private String column5;
    private String column6;
    private String column7;
    private String column8;
    private String column9;
    private String column10;

    public String getBillCode() {
        return billCode;
    }

    public String getColumn1() {
        return column1;
    }

    public String getColumn10() {
        return column10;
    }

    public String getColumn2() {
        return column2;
    }

    public String getColumn3() {
        return column3;
    }

    public String getColumn4() {
        return column4;
    }

    public String getColumn5() {
        return column5;
    }

    public String getColumn6() {
        return column6;
    }

    public String getColumn7() {
        return column7;
    }

    public String getColumn8() {
        return column8;
    }

    public String getColumn9() {
        return column9;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getId() {
        return id;
    }

    public String getImgstr() {
        return imgstr;
    }

    public String getIsupload() {
        return isupload;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public String getOpTime() {
        return opTime;
    }

    public String getOptDate() {
        return optDate;
    }

    public String getPicFormat() {
        return picFormat;
    }

    public String getPicType() {
        return picType;
    }

    public String getRemark() {
        return remark;
    }

    public String getScanMan() {
        return scanMan;
    }

    public String getScanManCode() {
        return scanManCode;
    }

    public String getScanSite() {
        return scanSite;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public String getUploadtime() {
        return uploadtime;
    }

    public void setBillCode(String billCode) {
        this.billCode = billCode;
    }

    public void setColumn1(String column1) {
        this.column1 = column1;
    }

    public void setColumn10(String column10) {
        this.column10 = column10;
    }

    public void setColumn2(String column2) {
        this.column2 = column2;
    }

    public void setColumn3(String column3) {
        this.column3 = column3;
    }

    public void setColumn4(String column4) {
        this.column4 = column4;
    }

    public void setColumn5(String column5) {
        this.column5 = column5;
    }

    public void setColumn6(String column6) {
        this.column6 = column6;
    }

    public void setColumn7(String column7) {
        this.column7 = column7;
    }

    public void setColumn8(String column8) {
        this.column8 = column8;
    }

    public void setColumn9(String column9) {
        this.column9 = column9;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Replaces the whole image text; there is no length or content check before it is stored.
     */
    public void setImgstr(String imgstr) {
        this.imgstr = imgstr;
    }

    public void setIsupload(String isupload) {
        this.isupload = isupload;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    public void setOpTime(String opTime) {
        this.opTime = opTime;
    }

    public void setOptDate(String optDate) {
        this.optDate = optDate;
    }

    public void setPicFormat(String picFormat) {
        this.picFormat = picFormat;
    }

    public void setPicType(String picType) {
        this.picType = picType;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setScanMan(String scanMan) {
        this.scanMan = scanMan;
    }

    public void setScanManCode(String scanManCode) {
        this.scanManCode = scanManCode;
    }

    public void setScanSite(String scanSite) {
        this.scanSite = scanSite;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public void setUploadtime(String uploadtime) {
        this.uploadtime = uploadtime;
    }

    /**
     * Builds a single-line dump starting with id and billCode; opTime is not included, and imgstr
     * is printed in full, so the output can be as long as the image text.
     */
    @Override
    public String toString() {
        return "OptImg{" +
                "id='" + id + '\'' +
                ", billCode='" + billCode + '\'' +
                ", siteCode='" + siteCode + '\'' +
                ", scanSite='" + scanSite + '\'' +
                ", scanMan='" + scanMan + '\'' +
                ", scanManCode='" + scanManCode + '\'' +
                ", picType='" + picType + '\'' +
                ", customerName='" + customerName + '\'' +
                ", modifyDate='" + modifyDate + '\'' +
                ", picFormat='" + picFormat + '\'' +
                ", imgstr='" + imgstr + '\'' +
                ", isupload='" + isupload + '\'' +
                ", uploadtime='" + uploadtime + '\'' +
                ", remark='" + remark + '\'' +
                ", optDate='" + optDate + '\'' +
                ", column1='" + column1 + '\'' +
                ", column2='" + column2 + '\'' +
                ", column3='" + column3 + '\'' +
                ", column4='" + column4 + '\'' +
                ", column5='" + column5 + '\'' +
                ", column6='" + column6 + '\'' +
                ", column7='" + column7 + '\'' +
                ", column8='" + column8 + '\'' +
                ", column9='" + column9 + '\'' +
                ", column10='" + column10 + '\'' +
                '}';
    }
}

/*
 * Holds one scan record as a row of the LCJ_INFO table for the xUtils database layer, which maps
 * each non-transient field to a column of the same name and reads or fills it through these
 * getters and setters. Every value, including weight and the dates, is kept as a String, so any
 * parsing or formatting is left to the callers. Fields marked transient are skipped by the xUtils
 * mapping, so they live only in memory and come back null when a row is loaded.
 */
package cn.com.elmelor.kdy.db;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "LCJ_INFO")
public class LcjInto {
    /**
     * The primary key is a String, which xUtils does not auto-increment, so a unique id must be
     * set before the object is saved.
     */
    @Id(column = "id")
    private String id;
    private String scanCode;
    private String scanDate;
    private String scanMan;//扫描人
    private String scanSite;//扫描地点
    private String preOrNext;//（上一站或下一站
    private String customerName;//客户名称
    /**
     * Weight is a text value in kilograms per the field note; nothing here checks that it parses
     * as a number.
     */
    private String weight;//重量（kg）
    private String scanType;//扫描类型
    private String optDate;
    private String ownerBagNo;//所属包码号
    private String classtype;//类型
    private String recMan;//收件员
    private String remark;
    private String billCode;//单号
    private String opTime;
    /**
     * Upload flag and upload time are transient here, unlike in OptImg, so the upload state is not
     * written to LCJ_INFO and is lost once the object is discarded.
     */
    private transient String isupload;
    private String dispatchOrSendMan;
    private transient String uploadtime;
    /**
     * remark1 to remark3 are also transient and exist only on the object, while remark above is a
     * stored column.
     */
    private transient String remark1;
    private transient String remark2;
    private transient String remark3;

    public String getBillCode() {
        return billCode;
    }

    public String getClasstype() {
        return classtype;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getDispatchOrSendMan() {
        return dispatchOrSendMan;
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

    public String getOptDate() {
        return optDate;
    }

    public String getOwnerBagNo() {
        return ownerBagNo;
    }

    public String getPreOrNext() {
        return preOrNext;
    }

    public String getRecMan() {
        return recMan;
    }

    public String getRemark() {
        return remark;
    }

    public String getRemark1() {
        return remark1;
    }

    public String getRemark2() {
        return remark2;
    }

    public String getRemark3() {
        return remark3;
    }

    public String getScanCode() {
        return scanCode;
    }

    public String getScanDate() {
        return scanDate;
    }

    public String getScanMan() {
        return scanMan;
    }

    public String getScanSite() {
        return scanSite;
    }

    public String getScanType() {
        return scanType;
    }

    public String getUploadtime() {
        return uploadtime;
    }

    public String getWeight() {
        return weight;
    }

    public void setBillCode(String billCode) {
        this.billCode = billCode;
    }

    public void setClasstype(String classtype) {
        this.classtype = classtype;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setDispatchOrSendMan(String dispatchOrSendMan) {
        this.dispatchOrSendMan = dispatchOrSendMan;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Setting isupload changes only the in-memory object; it never reaches the database because
     * the field is not mapped.
     */
    public void setIsupload(String isupload) {
        this.isupload = isupload;
    }

    public void setOpTime(String opTime) {
        this.opTime = opTime;
    }

    public void setOptDate(String optDate) {
        this.optDate = optDate;
    }

    public void setOwnerBagNo(String ownerBagNo) {
        this.ownerBagNo = ownerBagNo;
    }

    public void setPreOrNext(String preOrNext) {
        this.preOrNext = preOrNext;
    }

    public void setRecMan(String recMan) {
        this.recMan = recMan;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRemark1(String remark1) {
        this.remark1 = remark1;
    }

    public void setRemark2(String remark2) {
        this.remark2 = remark2;
    }

    public void setRemark3(String remark3) {
        this.remark3 = remark3;
    }

    public void setScanCode(String scanCode) {
        this.scanCode = scanCode;
    }

    public void setScanDate(String scanDate) {
        this.scanDate = scanDate;
    }

    public void setScanMan(String scanMan) {
        this.scanMan = scanMan;
    }

    public void setScanSite(String scanSite) {
        this.scanSite = scanSite;
    }

    public void setScanType(String scanType) {
        this.scanType = scanType;
    }

    public void setUploadtime(String uploadtime) {
        this.uploadtime = uploadtime;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }
}

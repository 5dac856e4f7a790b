/*
 * Entity for a check scan record, stored in the DDPPS_CHECK table through xUtils and serialized
 * with fastjson. Every value, including the dimensions, piece count and weight, is held as a
 * string. The fastjson annotations sit only on getters and fix the JSON keys of the bill, scan,
 * picture, size and weight values to their upper-case names, while the other getters use
 * fastjson's default naming. On databases upgraded from before version 11, DbUtilsHelper adds PIC4
 * and PIC5 with ALTER TABLE.
 */
package cn.com.elmelor.kdy.db;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "DDPPS_CHECK")
public class CheckInfo {
    /**
     * The field is named ID but the key column is id; the annotation sets the column name, so
     * renaming the field leaves the stored column unchanged.
     */
    @Id(column = "id")
    private String ID;
    private String BILL_CODE;
    private String SCAN_SITE;
    private String SCAN_DATE;
    private String SCAN_MAN;
    private String isupload;
    /**
     * Five picture slots hold text values; nothing here checks their content or how many are
     * filled.
     */
    private String PIC1;
    private String PIC2;
    private String PIC3;
    private String PIC4;
    private String PIC5;

    /**
     * Length, width and height are text, so numeric parsing or validation must happen before
     * values are set or after they are read; nothing here rejects non-numeric input.
     */
    private String GOODS_LONG;
    private String GOODS_WIDTH;
    private String GOODS_HIGH;
    private String PIECE;//件数
    private String CHECK_WEIGHT;//复核重量
    /**
     * optDate, scanType, remark, siteCode, scanManCode, isupload and uploadtime have no JSON
     * annotation, so their keys follow fastjson's default naming from the getter rather than the
     * upper-case style above.
     */
    private String optDate;
    private String scanType;
    private String remark;
    private String siteCode;//站点编号
    private String scanManCode;//扫描工号
    private String uploadtime;

    @JSONField(name = "BILL_CODE")
    public String getBILL_CODE() {
        return BILL_CODE;
    }

    @JSONField(name = "CHECK_WEIGHT")
    public String getCHECK_WEIGHT() {
        return CHECK_WEIGHT;
    }

    @JSONField(name = "GOODS_HIGH")
    public String getGOODS_HIGH() {
        return GOODS_HIGH;
    }

    @JSONField(name = "GOODS_LONG")
    public String getGOODS_LONG() {
        return GOODS_LONG;
    }

    @JSONField(name = "GOODS_WIDTH")
    public String getGOODS_WIDTH() {
        return GOODS_WIDTH;
    }

    /**
     * Pins the JSON key to ID regardless of the name fastjson would derive from the getter.
     */
    @JSONField(name = "ID")
    public String getID() {
        return ID;
    }

    public String getIsupload() {
        return isupload;
    }

    public String getOptDate() {
        return optDate;
    }

    @JSONField(name = "PIC1")
    public String getPIC1() {
        return PIC1;
    }

    @JSONField(name = "PIC2")
    public String getPIC2() {
        return PIC2;
    }

    @JSONField(name = "PIC3")
    public String getPIC3() {
        return PIC3;
    }

    @JSONField(name = "PIC4")
    public String getPIC4() {
        return PIC4;
    }

    @JSONField(name = "PIC5")
    public String getPIC5() {
        return PIC5;
    }

    @JSONField(name = "PIECE")
    public String getPIECE() {
        return PIECE;
    }

    public String getRemark() {
        return remark;
    }

    @JSONField(name = "SCAN_DATE")
    public String getSCAN_DATE() {
        return SCAN_DATE;
    }

    @JSONField(name = "SCAN_MAN")
    public String getSCAN_MAN() {
        return SCAN_MAN;
    }

    @JSONField(name = "SCAN_SITE")
    public String getSCAN_SITE() {
        return SCAN_SITE;
    }

    public String getScanManCode() {
        return scanManCode;
    }

    public String getScanType() {
        return scanType;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public String getUploadtime() {
        return uploadtime;
    }

    /**
     * Setters carry no annotations; the JSON names are declared on the getters only.
     */
    public void setBILL_CODE(String BILL_CODE) {
        this.BILL_CODE = BILL_CODE;
    }

    public void setCHECK_WEIGHT(String CHECK_WEIGHT) {
        this.CHECK_WEIGHT = CHECK_WEIGHT;
    }

    public void setGOODS_HIGH(String GOODS_HIGH) {
        this.GOODS_HIGH = GOODS_HIGH;
    }

    public void setGOODS_LONG(String GOODS_LONG) {
        this.GOODS_LONG = GOODS_LONG;
    }

    public void setGOODS_WIDTH(String GOODS_WIDTH) {
        this.GOODS_WIDTH = GOODS_WIDTH;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setIsupload(String isupload) {
        this.isupload = isupload;
    }

    public void setOptDate(String optDate) {
        this.optDate = optDate;
    }

    public void setPIC1(String PIC1) {
        this.PIC1 = PIC1;
    }

    public void setPIC2(String PIC2) {
        this.PIC2 = PIC2;
    }

    public void setPIC3(String PIC3) {
        this.PIC3 = PIC3;
    }

    public void setPIC4(String PIC4) {
        this.PIC4 = PIC4;
    }

    public void setPIC5(String PIC5) {
        this.PIC5 = PIC5;
    }

    public void setPIECE(String PIECE) {
        this.PIECE = PIECE;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSCAN_DATE(String SCAN_DATE) {
        this.SCAN_DATE = SCAN_DATE;
    }

    public void setSCAN_MAN(String SCAN_MAN) {
        this.SCAN_MAN = SCAN_MAN;
    }

    public void setSCAN_SITE(String SCAN_SITE) {
        this.SCAN_SITE = SCAN_SITE;
    }

    public void setScanManCode(String scanManCode) {
        this.scanManCode = scanManCode;
    }

    public void setScanType(String scanType) {
        this.scanType = scanType;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public void setUploadtime(String uploadtime) {
        this.uploadtime = uploadtime;
    }
}

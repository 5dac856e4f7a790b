/*
 * Plain data holder for one bill row that the xUtils database layer maps to the BILL_INFO table.
 * It has a text primary key and keeps every other value as a string, filled through the setters
 * before saving and read back through the getters.
 */
package cn.com.elmelor.kdy.db;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "BILL_INFO")
public class BillInfo {
    /**
     * The primary key is a caller-supplied string stored in column id; the class never generates
     * it.
     */
    @Id(column = "id")
    private String id;
    private String billCode;
    private String type;
    private String updateTime;
    /**
     * The upload flag is text rather than boolean, so the values it can hold are whatever callers
     * write here.
     */
    private String isUpload;//是否上传
    private String remark1;
    private String remark2;


    public String getBillCode() {
        return billCode;
    }

    public String getId() {
        return id;
    }

    public String getIsUpload() {
        return isUpload;
    }

    public String getRemark1() {
        return remark1;
    }

    public String getRemark2() {
        return remark2;
    }

    public String getType() {
        return type;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setBillCode(String billCode) {
        this.billCode = billCode;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsUpload(String isUpload) {
        this.isUpload = isUpload;
    }

    public void setRemark1(String remark1) {
        this.remark1 = remark1;
    }

    public void setRemark2(String remark2) {
        this.remark2 = remark2;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        // Renders all seven fields in declaration order, each value wrapped in single quotes; a
        // null field prints as the word null inside the quotes, e.g. id='null'.
        return "BillInfo{" +
                "id='" + id + '\'' +
                ", billCode='" + billCode + '\'' +
                ", type='" + type + '\'' +
                ",updateTime='" + updateTime + '\'' +
                ", isUpload='" + isUpload + '\'' +
                ", remark1='" + remark1 + '\'' +
                ", remark2='" + remark2 + '\'' +
                '}';
    }
}

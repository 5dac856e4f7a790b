/*
 * Entity for an identity-card scan record stored in DDPPS_IDCARDINFO through xUtils. It holds card
 * data, sender and receiver contact details, picture names, coordinates and upload bookkeeping,
 * all as strings. Two fields carry fastjson annotations, so their JSON keys differ from their Java
 * and column names; the rest serialize under their own names. Every accessor is a plain
 * pass-through with no validation or conversion.
 */
package cn.com.elmelor.kdy.db;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "DDPPS_IDCARDINFO")
public class IdCardInfo {

    /**
     * Caller-supplied text primary key in column id; the class never generates it.
     */
    @Id(column = "id")
    private String id;// 主键

    private String card_type;// 证件类型
    private String card_id;// 证件卡号
    private String create_date;
    /**
     * Serialized as send_date, while the field, accessors and column use end_date; JSON built or
     * read for this record uses send_date.
     */
    @JSONField(name = "send_date")
    private String end_date;
    private String send_name;// 姓名
    private String send_man_phone;
    private String accept_man_phone;

    private String site_code;
    private String take_piece_employee;
    private String accept_man_address;

    /**
     * Same renaming as end_date: JSON key send_pic, Java and column name end_pic. Unlike the other
     * fields it is protected, so subclasses and classes in the same package can reach it directly.
     */
    @JSONField(name = "send_pic")
    protected String end_pic;
    private String goods_pic;// 货物图像名称
    private String address_x;// 经度
    private String address_y;// 纬度

    /**
     * Three generic spare columns; this class attaches no meaning to their content.
     */
    private String column1;
    private String column2;
    private String column3;
    private String remark;
    /**
     * DbUtilsHelper's version 4 step adds this column to existing databases and sets it to '12' on
     * every row present at that time.
     */
    private String scanType;
    private String bill_code;// 物流单号
    private String pic_format;
    private String optDate;
    /**
     * isupload and uploadtime are independent text values; setting one leaves the other unchanged.
     */
    private String isupload;
    private String opTime;//操作时间
    private String uploadtime;

    public String getAccept_man_address() {
        return accept_man_address;
    }

    public String getAccept_man_phone() {
        return accept_man_phone;
    }

    public String getAddress_x() {
        return address_x;
    }

    public String getAddress_y() {
        return address_y;
    }

    public String getBill_code() {
        return bill_code;
    }

    public String getCard_id() {
        return card_id;
    }

    public String getCard_type() {
        return card_type;
    }

    public String getColumn1() {
        return column1;
    }

    public String getColumn2() {
        return column2;
    }

    public String getColumn3() {
        return column3;
    }

    public String getCreate_date() {
        return create_date;
    }

    /**
     * Returns the value that fastjson emits under send_date.
     */
    public String getEnd_date() {
        return end_date;
    }

    /**
     * Returns the value that fastjson emits under send_pic.
     */
    public String getEnd_pic() {
        return end_pic;
    }

    public String getGoods_pic() {
        return goods_pic;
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

    public String getPic_format() {
        return pic_format;
    }

    public String getRemark() {
        return remark;
    }

    public String getScanType() {
        return scanType;
    }

    public String getSend_man_phone() {
        return send_man_phone;
    }

    public String getSend_name() {
        return send_name;
    }

    public String getSite_code() {
        return site_code;
    }

    public String getTake_piece_employee() {
        return take_piece_employee;
    }

    public String getUploadtime() {
        return uploadtime;
    }

    public void setAccept_man_address(String accept_man_address) {
        this.accept_man_address = accept_man_address;
    }

    public void setAccept_man_phone(String accept_man_phone) {
        this.accept_man_phone = accept_man_phone;
    }

    public void setAddress_x(String address_x) {
        this.address_x = address_x;
    }

    public void setAddress_y(String address_y) {
        this.address_y = address_y;
    }

    public void setBill_code(String bill_code) {
        this.bill_code = bill_code;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public void setCard_type(String card_type) {
        this.card_type = card_type;
    }

    public void setColumn1(String column1) {
        this.column1 = column1;
    }

    public void setColumn2(String column2) {
        this.column2 = column2;
    }

    public void setColumn3(String column3) {
        this.column3 = column3;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public void setEnd_pic(String end_pic) {
        this.end_pic = end_pic;
    }

    public void setGoods_pic(String goods_pic) {
        this.goods_pic = goods_pic;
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

    public void setOptDate(String optDate) {
        this.optDate = optDate;
    }

    public void setPic_format(String pic_format) {
        this.pic_format = pic_format;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setScanType(String scanType) {
        this.scanType = scanType;
    }

    public void setSend_man_phone(String send_man_phone) {
        this.send_man_phone = send_man_phone;
    }

    public void setSend_name(String send_name) {
        this.send_name = send_name;
    }

    public void setSite_code(String site_code) {
        this.site_code = site_code;
    }

    public void setTake_piece_employee(String take_piece_employee) {
        this.take_piece_employee = take_piece_employee;
    }

    public void setUploadtime(String uploadtime) {
        this.uploadtime = uploadtime;
    }
}

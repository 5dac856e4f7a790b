/*
 * Holds one order from a list result, with the same sender, receiver, goods, fee and status fields
 * as ErweimaBean plus employee code, name, owner site, phone and a blSign value. It implements
 * Serializable but declares no serialVersionUID, so changing the field set changes the computed id
 * and stops older serialized copies from reading back. Several getters are declared to return
 * Object even though their fields are String or int, so callers have to cast what they read.
 */
package cn.com.elmelor.kdy.bean;

import java.io.Serializable;

public class MyOrderItemBean implements Serializable {
    /**
     * Until set, String fields are null and numeric fields are 0, so an order missing a value
     * looks the same as one whose value is 0.
     */
    private String acceptMan;
    private String acceptManAddress;
    private String acceptManCompany;
    private String acceptManPhone;
    private String billCode;
    private String billCodeSub;
    private String destination;
    private String dispatchSite;
    private String emp_code;
    private String emp_name;
    private String emp_owner_site;
    private String emp_phone;
    private String goodName;
    /**
     * As in ErweimaBean, the field GoodsPayment starts with a capital while its accessors use
     * goodsPayment, so field-based mapping and accessor-based mapping see different names.
     */
    private int GoodsPayment;
    private int isGoodsPayment;
    private String orderCode;
    private String month_payment_no;
    private String sendSite;
    private String sendSiteCode;
    private String sendMan;
    private String sendManAddress;
    private String sendManCompany;
    private String sendManPhone;
    private String panymentType;
    private String remark;
    /**
     * insureCost, feeWeight, goodsCost and topayment are int and hold whole numbers only.
     */
    private int insureCost;
    /**
     * id and memberId are long, so they allow identifiers past the int limit of 2,147,483,647.
     */
    private long id;
    private long memberId;
    private int feeWeight;
    private int goodsCost;
    private int topayment;
    /**
     * The accessors getRBillCode and setRBillCode keep their two leading capitals under the bean
     * naming rule, so the property is RBillCode while the field is rBillCode.
     */
    private String rBillCode;
    private String dataFrom;
    private String takePieceEmployee;
    private String takePieceEmployeeCode;
    /**
     * blReturnBill, blFreshDisp, orderStatusCode and pieceNumber are plain ints that are passed
     * through unchanged, with no meaning assigned to particular values here.
     */
    private int blReturnBill;
    private int blFreshDisp;
    private int orderStatusCode;
    private int pieceNumber;
    private String update_date;
    private String create_date;
    /**
     * blSign appears only in this class and not in ErweimaBean; its setter and getter sit ahead of
     * the others and store any int unchanged.
     */
    private int blSign;

    public void setBlSign(int blSign) {
        this.blSign = blSign;
    }

    public int getBlSign() {
        return blSign;
    }


    public String getAcceptMan() {
        return acceptMan;
    }

    public String getAcceptManAddress() {
        return acceptManAddress;
    }

    public String getAcceptManCompany() {
        return acceptManCompany;
    }

    public String getAcceptManPhone() {
        return acceptManPhone;
    }

    public String getBillCode() {
        return billCode;
    }

    public String getBillCodeSub() {
        return billCodeSub;
    }

    public int getBlFreshDisp() {
        return blFreshDisp;
    }

    public int getBlReturnBill() {
        return blReturnBill;
    }

    public String getCreate_date() {
        return create_date;
    }

    public String getDataFrom() {
        return dataFrom;
    }

    public String getDestination() {
        return destination;
    }

    public String getDispatchSite() {
        return dispatchSite;
    }

    public String getEmp_code() {
        return emp_code;
    }

    /**
     * Declared to return Object although emp_name is a String, so callers cast to String or call
     * toString. The value returned is still the same String reference, or null if the field was
     * never set.
     */
    public Object getEmp_name() {
        return emp_name;
    }

    /**
     * Like getEmp_name, this returns a String field typed as Object, so reading it as text needs a
     * cast.
     */
    public Object getEmp_owner_site() {
        return emp_owner_site;
    }

    /**
     * This is also a String field returned as Object and may be null.
     */
    public Object getEmp_phone() {
        return emp_phone;
    }

    public int getFeeWeight() {
        return feeWeight;
    }

    public String getGoodName() {
        return goodName;
    }

    public int getGoodsCost() {
        return goodsCost;
    }

    public int getGoodsPayment() {
        return GoodsPayment;
    }

    public long getId() {
        return id;
    }

    /**
     * Returning Object autoboxes the int field to an Integer, so the result is never null and is
     * Integer 0 when the field is unset. Compare two results with equals or intValue, because ==
     * compares references.
     */
    public Object getInsureCost() {
        return insureCost;
    }

    public int getIsGoodsPayment() {
        return isGoodsPayment;
    }

    public long getMemberId() {
        return memberId;
    }

    /**
     * month_payment_no is a String returned as Object, so reading it as text needs a cast, and it
     * returns null when unset.
     */
    public Object getMonth_payment_no() {
        return month_payment_no;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public int getOrderStatusCode() {
        return orderStatusCode;
    }

    public String getPanymentType() {
        return panymentType;
    }

    public int getPieceNumber() {
        return pieceNumber;
    }

    public String getRBillCode() {
        return rBillCode;
    }

    public String getRemark() {
        return remark;
    }

    public String getSendMan() {
        return sendMan;
    }

    public String getSendManAddress() {
        return sendManAddress;
    }

    public String getSendManCompany() {
        return sendManCompany;
    }

    public String getSendManPhone() {
        return sendManPhone;
    }

    public String getSendSite() {
        return sendSite;
    }

    public String getSendSiteCode() {
        return sendSiteCode;
    }

    public String getTakePieceEmployee() {
        return takePieceEmployee;
    }

    public String getTakePieceEmployeeCode() {
        return takePieceEmployeeCode;
    }

    public int getTopayment() {
        return topayment;
    }

    public String getUpdate_date() {
        return update_date;
    }

    public void setAcceptMan(String acceptMan) {
        this.acceptMan = acceptMan;
    }

    public void setAcceptManAddress(String acceptManAddress) {
        this.acceptManAddress = acceptManAddress;
    }

    public void setAcceptManCompany(String acceptManCompany) {
        this.acceptManCompany = acceptManCompany;
    }

    public void setAcceptManPhone(String acceptManPhone) {
        this.acceptManPhone = acceptManPhone;
    }

    public void setBillCode(String billCode) {
        this.billCode = billCode;
    }

    public void setBillCodeSub(String billCodeSub) {
        this.billCodeSub = billCodeSub;
    }

    public void setBlFreshDisp(int blFreshDisp) {
        this.blFreshDisp = blFreshDisp;
    }

    public void setBlReturnBill(int blReturnBill) {
        this.blReturnBill = blReturnBill;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public void setDataFrom(String dataFrom) {
        this.dataFrom = dataFrom;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setDispatchSite(String dispatchSite) {
        this.dispatchSite = dispatchSite;
    }

    public void setEmp_code(String emp_code) {
        this.emp_code = emp_code;
    }

    /**
     * The emp_* setters take String while three of the matching getters return Object, so the type
     * read back is wider than the type written.
     */
    public void setEmp_name(String emp_name) {
        this.emp_name = emp_name;
    }

    public void setEmp_owner_site(String emp_owner_site) {
        this.emp_owner_site = emp_owner_site;
    }

    public void setEmp_phone(String emp_phone) {
        this.emp_phone = emp_phone;
    }

    public void setFeeWeight(int feeWeight) {
        this.feeWeight = feeWeight;
    }

    public void setGoodName(String goodName) {
        this.goodName = goodName;
    }

    public void setGoodsCost(int goodsCost) {
        this.goodsCost = goodsCost;
    }

    public void setGoodsPayment(int goodsPayment) {
        GoodsPayment = goodsPayment;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * The setter takes an int, while getInsureCost returns Object, so a value set here comes back
     * as a boxed Integer.
     */
    public void setInsureCost(int insureCost) {
        this.insureCost = insureCost;
    }

    public void setIsGoodsPayment(int isGoodsPayment) {
        this.isGoodsPayment = isGoodsPayment;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public void setMonth_payment_no(String month_payment_no) {
        this.month_payment_no = month_payment_no;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public void setOrderStatusCode(int orderStatusCode) {
        this.orderStatusCode = orderStatusCode;
    }

    public void setPanymentType(String panymentType) {
        this.panymentType = panymentType;
    }

    public void setPieceNumber(int pieceNumber) {
        this.pieceNumber = pieceNumber;
    }

    /**
     * The parameter RBillCode and the field rBillCode differ only in case, which Java treats as
     * distinct names, so the plain assignment sets the field.
     */
    public void setRBillCode(String RBillCode) {
        rBillCode = RBillCode;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSendMan(String sendMan) {
        this.sendMan = sendMan;
    }

    public void setSendManAddress(String sendManAddress) {
        this.sendManAddress = sendManAddress;
    }

    public void setSendManCompany(String sendManCompany) {
        this.sendManCompany = sendManCompany;
    }

    public void setSendManPhone(String sendManPhone) {
        this.sendManPhone = sendManPhone;
    }

    public void setSendSite(String sendSite) {
        this.sendSite = sendSite;
    }

    public void setSendSiteCode(String sendSiteCode) {
        this.sendSiteCode = sendSiteCode;
    }

    public void setTakePieceEmployee(String takePieceEmployee) {
        this.takePieceEmployee = takePieceEmployee;
    }

    public void setTakePieceEmployeeCode(String takePieceEmployeeCode) {
        this.takePieceEmployeeCode = takePieceEmployeeCode;
    }

    public void setTopayment(int topayment) {
        this.topayment = topayment;
    }

    public void setUpdate_date(String update_date) {
        this.update_date = update_date;
    }
}

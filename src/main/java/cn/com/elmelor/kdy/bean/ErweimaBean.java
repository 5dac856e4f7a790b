/*
 * Holds one order record as a flat set of sender, receiver, goods, fee, status and staff fields,
 * each read and written only through its own plain getter and setter. The class extends the
 * data-binding BaseObservable, yet no getter carries @Bindable and no setter calls
 * notifyPropertyChanged. A bound layout therefore picks up a changed value only when it rebinds or
 * when notifyChange is called on the instance. No method checks, converts or links one field to
 * another, so whatever fills the object decides every value and its format.
 */
package cn.com.elmelor.kdy.bean;

import android.databinding.BaseObservable;

//以下为需要的属性
public class ErweimaBean extends BaseObservable {
    /**
     * Every field keeps its Java default until a setter runs: the String fields start at null and
     * the int and long fields at 0. A getter therefore cannot tell a value that was never set from
     * a real 0.
     */
    private String orderCode;
    private String month_payment_no;
    private String sendSiteCode;
    private String sendSite;
    private String sendManPhone;
    private String sendManCompany;
    private String sendManAddress;
    private String sendMan;
    private String destination;
    /**
     * The cost fields insureCost, GoodsPayment, topayment and goodsCost are int, so they hold
     * whole numbers only; a fractional amount has to be scaled or rounded before it is set.
     */
    private int insureCost;
    private String remark;
    /**
     * blReturnBill, blFreshDisp and isGoodsPayment are kept as int rather than boolean; this class
     * attaches no meaning to any particular value and passes the number it is given straight
     * through.
     */
    private int blReturnBill;
    private String rBillCode;
    private int pieceNumber;
    private int blFreshDisp;
    private int orderStatusCode;
    private String takePieceEmployee;
    private String takePieceEmployeeCode;
    /**
     * The field name starts with a capital G while its accessors are getGoodsPayment and
     * setGoodsPayment. Code that reads fields by name sees GoodsPayment, while code that reads
     * bean accessors sees goodsPayment.
     */
    private int GoodsPayment;
    private int isGoodsPayment;
    private String dispatchSite;
    private String billCodeSub;
    private String dataFrom;
    private String acceptManPhone;
    private String acceptManCompany;
    private String acceptManAddress;
    private String acceptMan;
    private String goodName;
    /**
     * feeWeight is an int, so a weight such as 2.5 cannot be stored without first rounding or
     * scaling it.
     */
    private int feeWeight;
    /**
     * memberId and id are long, so they can hold identifiers past the int limit of 2,147,483,647.
     */
    private long memberId;
    private String panymentType;
    private long id;
    /**
     * update_date and create_date are plain Strings; nothing here parses or compares them, so
     * their format is whatever the caller sets.
     */
    private String update_date;
    private int topayment;
    private int goodsCost;
    private String create_date;
    private String billCode;


    /**
     * Each getter returns its field as stored, with no null check or default, so a String getter
     * may return null.
     */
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

    public int getInsureCost() {
        return insureCost;
    }

    public int getIsGoodsPayment() {
        return isGoodsPayment;
    }

    public long getMemberId() {
        return memberId;
    }

    public String getMonth_payment_no() {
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

    /**
     * Under the bean naming rule, a name whose first two letters are capitals keeps them.
     * getRBillCode and setRBillCode therefore describe a property named RBillCode, while the field
     * itself is rBillCode.
     */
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

    /**
     * Setters accept null, and any int including negatives, and store it unchanged.
     */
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

    public void setFeeWeight(int feeWeight) {
        this.feeWeight = feeWeight;
    }

    public void setGoodName(String goodName) {
        this.goodName = goodName;
    }

    public void setGoodsCost(int goodsCost) {
        this.goodsCost = goodsCost;
    }

    /**
     * The parameter is goodsPayment in lower case, so the plain assignment reaches the capitalised
     * field without needing this.
     */
    public void setGoodsPayment(int goodsPayment) {
        GoodsPayment = goodsPayment;
    }

    public void setId(long id) {
        this.id = id;
    }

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
     * Here the parameter is RBillCode and the field is rBillCode; because Java names are
     * case-sensitive, the two do not shadow each other and the plain assignment sets the field.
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

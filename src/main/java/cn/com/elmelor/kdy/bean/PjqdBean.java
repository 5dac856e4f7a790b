/*
 * Carries one shipment record as a mutable JavaBean: bill and goods codes, sender and receiver
 * details, piece count, fees, declared and insured values, weight and a check flag. Every field is
 * private and reached only through its getter and setter pair. Each setter stores its argument
 * unchanged, so nothing here validates, formats or links fields to one another. No constructor is
 * declared, so a new instance starts with Java defaults: null for objects, 0 for number and false
 * for boxIsCheck.
 */
package cn.com.elmelor.kdy.bean;

public class PjqdBean {

    private String billCode;//单号
    private String goodsCode;
    private String sendSite;//发件网点
    private String acceptAddress;//收件地址
    /**
     * Kept as a String, so its format is whatever the caller supplied; nothing in this class
     * parses or checks it.
     */
    private String sendDate;//发件时间
    private String takePieceEmployee;//取件派件员

    private String destination;//目的地
    /**
     * Primitive int, so a record whose count was never set reads 0, not null.
     */
    private int number;//件数
    /**
     * Boxed Double, so an unset fee reads null; unboxing it, as in getMoney1() + getMoney2(),
     * throws NullPointerException when either is still null.
     */
    private Double money1;//寄件费
    private Double money2;//垫付费

    private String sendManCompany;//寄件人公司
    private String sendManPhone;//寄件人电话
    private String sendAddress;//寄件人地址

    private String acceptManCompany;//收件人公司
    private String acceptMan;//收件人
    private String acceptPhone;//收件人电话

    private String goodsName;//货物品名
    private String goodsType;//货物类型
    /**
     * realValue, insurance and weight share the same boxed-Double rule: they are null until set,
     * and unboxing null throws.
     */
    private Double realValue;   //真实金额
    private Double insurance;//保价金额
    private Double weight;//重量
    /**
     * Primitive boolean defaulting to false; its getter uses the is-prefix, so bean tools see the
     * property as boxIsCheck.
     */
    private boolean boxIsCheck;

    public boolean isBoxIsCheck() {
        return boxIsCheck;
    }

    public void setBoxIsCheck(boolean boxIsCheck) {
        this.boxIsCheck = boxIsCheck;
    }

    public String getBillCode() {
        return billCode;
    }

    public void setBillCode(String billCode) {
        this.billCode = billCode;
    }

    public String getGoodsCode() {
        return goodsCode;
    }

    public void setGoodsCode(String goodsCode) {
        this.goodsCode = goodsCode;
    }

    public String getSendSite() {
        return sendSite;
    }

    public void setSendSite(String sendSite) {
        this.sendSite = sendSite;
    }

    public String getAcceptAddress() {
        return acceptAddress;
    }

    public void setAcceptAddress(String acceptAddress) {
        this.acceptAddress = acceptAddress;
    }

    public String getSendDate() {
        return sendDate;
    }

    public void setSendDate(String sendDate) {
        this.sendDate = sendDate;
    }

    public String getTakePieceEmployee() {
        return takePieceEmployee;
    }

    public void setTakePieceEmployee(String takePieceEmployee) {
        this.takePieceEmployee = takePieceEmployee;
    }

    public String getDestination() {
        return destination;

    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    /**
     * Returns the stored count unchanged; setNumber accepts any int, including zero or negative
     * values.
     */
    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public Double getMoney1() {
        return money1;
    }

    public void setMoney1(Double money1) {
        this.money1 = money1;
    }

    public Double getMoney2() {
        return money2;
    }

    public void setMoney2(Double money2) {
        this.money2 = money2;
    }

    public String getSendManCompany() {
        return sendManCompany;
    }

    public void setSendManCompany(String sendManCompany) {
        this.sendManCompany = sendManCompany;
    }

    public String getSendManPhone() {
        return sendManPhone;
    }

    public void setSendManPhone(String sendManPhone) {
        this.sendManPhone = sendManPhone;
    }

    public String getSendAddress() {
        return sendAddress;
    }

    public void setSendAddress(String sendAddress) {
        this.sendAddress = sendAddress;
    }

    public String getAcceptManCompany() {
        return acceptManCompany;
    }

    public void setAcceptManCompany(String acceptManCompany) {
        this.acceptManCompany = acceptManCompany;
    }

    public String getAcceptMan() {
        return acceptMan;
    }

    public void setAcceptMan(String acceptMan) {
        this.acceptMan = acceptMan;
    }

    public String getAcceptPhone() {
        return acceptPhone;
    }

    public void setAcceptPhone(String acceptPhone) {
        this.acceptPhone = acceptPhone;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(String goodsType) {
        this.goodsType = goodsType;
    }

    public Double getRealValue() {
        return realValue;
    }

    public void setRealValue(Double realValue) {
        this.realValue = realValue;
    }

    public Double getInsurance() {
        return insurance;
    }

    public void setInsurance(Double insurance) {
        this.insurance = insurance;
    }

    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }
}

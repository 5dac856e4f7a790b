/*
 * Holds one order as plain mutable fields: order identity and status, sender and receiver contact
 * and address parts, goods figures, service and fee choices, and free-text remarks. Every field
 * has a getter and setter that read or write it directly, with no validation, defaulting or
 * conversion, so whatever a caller stores is what later readers get. Reference-typed fields start
 * as null, while the two int fields start at 0. toString joins all fields into one line of text.
 */
package cn.com.elmelor.kdy.bean;

/**
 * 订单实体类
 */
public class OrderBean {

    /**
     * Each String field below stays null until its setter runs; no setter trims, checks or
     * replaces the value it is given, so empty strings and null are kept as they arrive.
     */
    private String agreeProtocol;
    /**
     * Kept as text and independent of the int orderStatus; nothing in this class updates one when
     * the other changes.
     */
    private String checkStatus;  // 订单审核状态
    /**
     * Times are kept as the raw text given, with no parsing or formatting, unlike OrderListBean
     * whose time setters pass values through AppUtil.formatTimestamp.
     */
    private String createTime;
    private String dispenseId;
    private String dispenseSite;
    // 货品信息
    private Double goodsBaojiashengming;
    private String goodsName;
    /**
     * A primitive int, so an order whose count was never set reads as 0 and cannot be told apart
     * from an explicit 0.
     */
    private int goodsNums;
    private String goodsPackage;
    /**
     * Volume and weight share the nullable Double type of the field above, so the same null check
     * applies before any arithmetic.
     */
    private Double goodsVolume;
    private Double goodsWeight;
    private String invoiceType;
    private String msgNotify;
    /**
     * Printed first by toString.
     */
    private String orderId; // 订单号
    private String orderRemark;
    /**
     * A second remark, stored and printed separately from orderRemark; neither setter touches the
     * other.
     */
    private String orderRemark2;
    /**
     * Primitive int: it is 0 before setOrderStatus is called, and toString prints it without
     * quotes.
     */
    private int orderStatus; // 订单当前状态
    private String recOrderMan; // 录单员工号
    // 收件人信息
    private String receiveAddress;
    private String receiveAddressRemark;
    private String receiveCity;
    private String receiveDistrict;
    private String receiveName;
    /**
     * The receiver has two phone fields, receivePhone and receiveTel; they are unrelated here and
     * either may be null while the other is set.
     */
    private String receivePhone;
    private String receiveProvince;
    private String receiveStreet;
    private String receiveTel;
    // 发件人信息
    private String sendAddress;
    private String sendAddressRemark;
    private String sendCity;
    private String sendDistrict;
    /**
     * Unlike receiveName, the sender's name field and its accessors carry the ManName suffix, so a
     * search for a sendName accessor finds nothing.
     */
    private String sendManName;
    private String sendPhone;
    private String sendProvince;
    private String sendStreet;
    private String sendTel;
    // 收费方式
    private String serviceFeeType;  // 服务费类型
    private String serviceSignType;  // 签收单证
    private String serviceType; // 服务类型
    private String tranPriceId;
    private String tranRemark;
    /**
     * transId and transStatus are plain text with no link to orderStatus or checkStatus.
     */
    private String transId;
    private String transStatus;
    private String updateTime;
    /**
     * Last in declaration order but printed second by toString, right after orderId.
     */
    private String usrUuid;

    /**
     * Getters return the stored reference as is; setters overwrite it, so the last call wins when
     * a field is set more than once.
     */
    public String getAgreeProtocol() {
        return agreeProtocol;
    }

    public void setAgreeProtocol(String agreeProtocol) {
        this.agreeProtocol = agreeProtocol;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
    }

    public String getCreateTime() {
        return createTime;
    }

    /**
     * Stores the text exactly; no format is enforced, so later readers must not assume any
     * particular layout.
     */
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDispenseId() {
        return dispenseId;
    }

    public void setDispenseId(String dispenseId) {
        this.dispenseId = dispenseId;
    }

    public String getDispenseSite() {
        return dispenseSite;
    }

    public void setDispenseSite(String dispenseSite) {
        this.dispenseSite = dispenseSite;
    }

    /**
     * May return null; see the field note before unboxing.
     */
    public Double getGoodsBaojiashengming() {
        return goodsBaojiashengming;
    }

    public void setGoodsBaojiashengming(Double goodsBaojiashengming) {
        this.goodsBaojiashengming = goodsBaojiashengming;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    /**
     * Returns 0, not a missing marker, when the count was never set.
     */
    public int getGoodsNums() {
        return goodsNums;
    }

    public void setGoodsNums(int goodsNums) {
        this.goodsNums = goodsNums;
    }

    public String getGoodsPackage() {
        return goodsPackage;
    }

    public void setGoodsPackage(String goodsPackage) {
        this.goodsPackage = goodsPackage;
    }

    public Double getGoodsVolume() {
        return goodsVolume;
    }

    public void setGoodsVolume(Double goodsVolume) {
        this.goodsVolume = goodsVolume;
    }

    public Double getGoodsWeight() {
        return goodsWeight;
    }

    public void setGoodsWeight(Double goodsWeight) {
        this.goodsWeight = goodsWeight;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getMsgNotify() {
        return msgNotify;
    }

    public void setMsgNotify(String msgNotify) {
        this.msgNotify = msgNotify;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderRemark() {
        return orderRemark;
    }

    public void setOrderRemark(String orderRemark) {
        this.orderRemark = orderRemark;
    }

    public String getOrderRemark2() {
        return orderRemark2;
    }

    public void setOrderRemark2(String orderRemark2) {
        this.orderRemark2 = orderRemark2;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    /**
     * Accepts any int, including negatives; no range or allowed set is checked.
     */
    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getRecOrderMan() {
        return recOrderMan;
    }

    public void setRecOrderMan(String recOrderMan) {
        this.recOrderMan = recOrderMan;
    }

    public String getReceiveAddress() {
        return receiveAddress;
    }

    public void setReceiveAddress(String receiveAddress) {
        this.receiveAddress = receiveAddress;
    }

    public String getReceiveAddressRemark() {
        return receiveAddressRemark;
    }

    public void setReceiveAddressRemark(String receiveAddressRemark) {
        this.receiveAddressRemark = receiveAddressRemark;
    }

    public String getReceiveCity() {
        return receiveCity;
    }

    public void setReceiveCity(String receiveCity) {
        this.receiveCity = receiveCity;
    }

    public String getReceiveDistrict() {
        return receiveDistrict;
    }

    public void setReceiveDistrict(String receiveDistrict) {
        this.receiveDistrict = receiveDistrict;
    }

    public String getReceiveName() {
        return receiveName;
    }

    public void setReceiveName(String receiveName) {
        this.receiveName = receiveName;
    }

    public String getReceivePhone() {
        return receivePhone;
    }

    public void setReceivePhone(String receivePhone) {
        this.receivePhone = receivePhone;
    }

    public String getReceiveProvince() {
        return receiveProvince;
    }

    public void setReceiveProvince(String receiveProvince) {
        this.receiveProvince = receiveProvince;
    }

    public String getReceiveStreet() {
        return receiveStreet;
    }

    public void setReceiveStreet(String receiveStreet) {
        this.receiveStreet = receiveStreet;
    }

    public String getReceiveTel() {
        return receiveTel;
    }

    public void setReceiveTel(String receiveTel) {
        this.receiveTel = receiveTel;
    }

    public String getSendAddress() {
        return sendAddress;
    }

    public void setSendAddress(String sendAddress) {
        this.sendAddress = sendAddress;
    }

    public String getSendAddressRemark() {
        return sendAddressRemark;
    }

    public void setSendAddressRemark(String sendAddressRemark) {
        this.sendAddressRemark = sendAddressRemark;
    }

    public String getSendCity() {
        return sendCity;
    }

    public void setSendCity(String sendCity) {
        this.sendCity = sendCity;
    }

    public String getSendDistrict() {
        return sendDistrict;
    }

    public void setSendDistrict(String sendDistrict) {
        this.sendDistrict = sendDistrict;
    }

    public String getSendManName() {
        return sendManName;
    }

    public void setSendManName(String sendManName) {
        this.sendManName = sendManName;
    }

    public String getSendPhone() {
        return sendPhone;
    }

    public void setSendPhone(String sendPhone) {
        this.sendPhone = sendPhone;
    }

    public String getSendProvince() {
        return sendProvince;
    }

    public void setSendProvince(String sendProvince) {
        this.sendProvince = sendProvince;
    }

    public String getSendStreet() {
        return sendStreet;
    }

    public void setSendStreet(String sendStreet) {
        this.sendStreet = sendStreet;
    }

    public String getSendTel() {
        return sendTel;
    }

    public void setSendTel(String sendTel) {
        this.sendTel = sendTel;
    }

    public String getServiceFeeType() {
        return serviceFeeType;
    }

    public void setServiceFeeType(String serviceFeeType) {
        this.serviceFeeType = serviceFeeType;
    }

    public String getServiceSignType() {
        return serviceSignType;
    }

    public void setServiceSignType(String serviceSignType) {
        this.serviceSignType = serviceSignType;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getTranPriceId() {
        return tranPriceId;
    }

    public void setTranPriceId(String tranPriceId) {
        this.tranPriceId = tranPriceId;
    }

    public String getTranRemark() {
        return tranRemark;
    }

    public void setTranRemark(String tranRemark) {
        this.tranRemark = tranRemark;
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public String getTransStatus() {
        return transStatus;
    }

    public void setTransStatus(String transStatus) {
        this.transStatus = transStatus;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUsrUuid() {
        return usrUuid;
    }

    public void setUsrUuid(String usrUuid) {
        this.usrUuid = usrUuid;
    }

    /**
     * Builds the text with one chain of string concatenation over all 45 fields, in an order that
     * differs from the declaration order. String fields are wrapped in single quotes, so a null
     * one prints as 'null' with quotes, while numeric fields print bare, such as goodsNums=0 or
     * goodsWeight=null. A new field needs its own line added here, or it will be left out of the
     * output.
     */
    @Override
    public String toString() {
        return "OrderBean{" +
                "orderId='" + orderId + '\'' +
                ", usrUuid='" + usrUuid + '\'' +
                ", sendManName='" + sendManName + '\'' +
                ", sendPhone='" + sendPhone + '\'' +
                ", sendTel='" + sendTel + '\'' +
                ", sendAddress='" + sendAddress + '\'' +
                ", sendStreet='" + sendStreet + '\'' +
                ", sendAddressRemark='" + sendAddressRemark + '\'' +
                ", receiveName='" + receiveName + '\'' +
                ", receivePhone='" + receivePhone + '\'' +
                ", receiveTel='" + receiveTel + '\'' +
                ", receiveAddress='" + receiveAddress + '\'' +
                ", receiveStreet='" + receiveStreet + '\'' +
                ", receiveAddressRemark='" + receiveAddressRemark + '\'' +
                ", tranPriceId='" + tranPriceId + '\'' +
                ", msgNotify='" + msgNotify + '\'' +
                ", tranRemark='" + tranRemark + '\'' +
                ", invoiceType='" + invoiceType + '\'' +
                ", goodsName='" + goodsName + '\'' +
                ", goodsBaojiashengming=" + goodsBaojiashengming +
                ", goodsWeight=" + goodsWeight +
                ", goodsVolume=" + goodsVolume +
                ", goodsNums=" + goodsNums +
                ", goodsPackage='" + goodsPackage + '\'' +
                ", serviceType='" + serviceType + '\'' +
                ", serviceFeeType='" + serviceFeeType + '\'' +
                ", serviceSignType='" + serviceSignType + '\'' +
                ", agreeProtocol='" + agreeProtocol + '\'' +
                ", createTime='" + createTime + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", orderStatus=" + orderStatus +
                ", checkStatus='" + checkStatus + '\'' +
                ", recOrderMan='" + recOrderMan + '\'' +
                ", orderRemark='" + orderRemark + '\'' +
                ", orderRemark2='" + orderRemark2 + '\'' +
                ", receiveProvince='" + receiveProvince + '\'' +
                ", receiveCity='" + receiveCity + '\'' +
                ", receiveDistrict='" + receiveDistrict + '\'' +
                ", sendProvince='" + sendProvince + '\'' +
                ", sendCity='" + sendCity + '\'' +
                ", sendDistrict='" + sendDistrict + '\'' +
                ", dispenseId='" + dispenseId + '\'' +
                ", dispenseSite='" + dispenseSite + '\'' +
                ", transId='" + transId + '\'' +
                ", transStatus='" + transStatus + '\'' +
                '}';
    }


}

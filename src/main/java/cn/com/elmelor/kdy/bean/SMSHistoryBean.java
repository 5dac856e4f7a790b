/*
 * Holds one history record in twelve private fields: identifiers (buyerId, orderNum, usrId, id),
 * feeType, payPlat, paySuccess, totalFee, msgCounts and three time strings. Getters precede
 * setters, and neither transforms values.
 */
package cn.com.elmelor.kdy.bean;

public class SMSHistoryBean {
    private String buyerId ;
    /**
     * createTime, notifyTime and updateTime are Strings, so their format comes from whoever sets
     * them, and putting them in time order needs parsing unless that format sorts lexically.
     */
    private String createTime ;
    private String feeType ;
    /**
     * id, msgCounts and totalFee are primitive ints, so a missing value reads 0 and cannot be told
     * apart from a real zero.
     */
    private int id ;
    private int msgCounts ;
    private String notifyTime ;
    private String orderNum ;
    private String payPlat ;
    /**
     * paySuccess is a String rather than a boolean; compare it by content with equals, since its
     * allowed values are not fixed here.
     */
    private String paySuccess ;
    private int totalFee ;
    private String updateTime ;
    private String usrId ;

    public String getBuyerId() {
        return buyerId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getFeeType() {
        return feeType;
    }

    public int getId() {
        return id;
    }

    public int getMsgCounts() {
        return msgCounts;
    }

    public String getNotifyTime() {
        return notifyTime;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public String getPayPlat() {
        return payPlat;
    }

    public String getPaySuccess() {
        return paySuccess;
    }

    public int getTotalFee() {
        return totalFee;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getUsrId() {
        return usrId;
    }

    public void setBuyerId(String buyerId) {
        this.buyerId = buyerId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setFeeType(String feeType) {
        this.feeType = feeType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMsgCounts(int msgCounts) {
        this.msgCounts = msgCounts;
    }

    public void setNotifyTime(String notifyTime) {
        this.notifyTime = notifyTime;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public void setPayPlat(String payPlat) {
        this.payPlat = payPlat;
    }

    public void setPaySuccess(String paySuccess) {
        this.paySuccess = paySuccess;
    }

    public void setTotalFee(int totalFee) {
        this.totalFee = totalFee;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUsrId(String usrId) {
        this.usrId = usrId;
    }
}

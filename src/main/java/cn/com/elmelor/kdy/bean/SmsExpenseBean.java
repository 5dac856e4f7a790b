/*
 * Holds one record in sixteen private fields. They include the receiver, bill, last employee and
 * site fields also found in PjqdSendSMSBean. They add record id, uuid, owner usrId, create and
 * update times, send type, send info, failure message and resend state. Accessors are plain, with
 * getters before setters, and store values unchanged.
 */
package cn.com.elmelor.kdy.bean;

public class SmsExpenseBean {
    private String acceptMan;//收件人
    private String acceptPhone;//收件人电话
    private String billCode;//单号
    private String createTime;//服务号创建时间
    private String empName;//最后操作人
    /**
     * failedMsg and sendInfo are free-text Strings and read null until set.
     */
    private String failedMsg;
    /**
     * A primitive int, so a record never given an id reads 0.
     */
    private int id;//服务号Id
    /**
     * As a primitive int, isRepeat defaults to 0, which per its comment is the unsent initial
     * state; setIsRepeat accepts any int, so values other than 0 and 1 are not rejected.
     */
    private int isRepeat;//是否重发：0-初始状态未发送，1-已经发送
    private String sendInfo;
    private String sendPhone;//取件派件员
    /**
     * No codes are defined for sendType here, so its meaning rests on the code that sets it;
     * unset, it reads 0.
     */
    private int sendType;
    private String siteCode;//最后操作的网点
    private String siteName;//最后操作的网点
    /**
     * createTime and updateTime are Strings, so comparing them in time order needs parsing unless
     * their format sorts lexically.
     */
    private String updateTime;//服务号更新时间
    private String usrId;//服务号所属用户Id
    private String uuid;//服务号标记

    public String getAcceptMan() {
        return acceptMan;
    }

    public String getAcceptPhone() {
        return acceptPhone;
    }

    public String getBillCode() {
        return billCode;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getEmpName() {
        return empName;
    }

    public String getFailedMsg() {
        return failedMsg;
    }

    public int getId() {
        return id;
    }

    public int getIsRepeat() {
        return isRepeat;
    }

    public String getSendInfo() {
        return sendInfo;
    }

    public String getSendPhone() {
        return sendPhone;
    }

    public int getSendType() {
        return sendType;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getUsrId() {
        return usrId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAcceptMan(String acceptMan) {
        this.acceptMan = acceptMan;
    }

    public void setAcceptPhone(String acceptPhone) {
        this.acceptPhone = acceptPhone;
    }

    public void setBillCode(String billCode) {
        this.billCode = billCode;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public void setFailedMsg(String failedMsg) {
        this.failedMsg = failedMsg;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsRepeat(int isRepeat) {
        this.isRepeat = isRepeat;
    }

    public void setSendInfo(String sendInfo) {
        this.sendInfo = sendInfo;
    }

    public void setSendPhone(String sendPhone) {
        this.sendPhone = sendPhone;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUsrId(String usrId) {
        this.usrId = usrId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}

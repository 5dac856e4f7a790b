/*
 * Holds eight private fields for one user record: usrId, usrPhone, usrPwd, two int counters,
 * updateTime, and the verMsg and verCreateTime pair. Accessors store and return values unchanged,
 * and toString prints every field in declaration order.
 */
package cn.com.elmelor.kdy.bean;

public class SMSUserDatilBean {
    private String usrId;
    private int usrMsgCounts;
    /**
     * updateTime is a primitive long while verCreateTime is a String, so the two times need
     * different handling when compared; an unset updateTime reads 0.
     */
    private long updateTime;
    private String verCreateTime;
    private String usrPwd;
    private String usrPhone;
    /**
     * Both counters are ints defaulting to 0; their setters accept any int, including negatives.
     */
    private int sendVerMsgCounts;
    private String verMsg;

    public int getSendVerMsgCounts() {
        return sendVerMsgCounts;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getUsrId() {
        return usrId;
    }

    public int getUsrMsgCounts() {
        return usrMsgCounts;
    }

    public String getUsrPhone() {
        return usrPhone;
    }

    public String getUsrPwd() {
        return usrPwd;
    }

    public String getVerCreateTime() {
        return verCreateTime;
    }

    public String getVerMsg() {
        return verMsg;
    }

    public void setSendVerMsgCounts(int sendVerMsgCounts) {
        this.sendVerMsgCounts = sendVerMsgCounts;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUsrId(String usrId) {
        this.usrId = usrId;
    }

    public void setUsrMsgCounts(int usrMsgCounts) {
        this.usrMsgCounts = usrMsgCounts;
    }

    public void setUsrPhone(String usrPhone) {
        this.usrPhone = usrPhone;
    }

    public void setUsrPwd(String usrPwd) {
        this.usrPwd = usrPwd;
    }

    public void setVerCreateTime(String verCreateTime) {
        this.verCreateTime = verCreateTime;
    }

    public void setVerMsg(String verMsg) {
        this.verMsg = verMsg;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and numbers are not, so a null usrId prints
        // as usrId='null'.
        return "SMSUserDatilBean{" +
                "usrId='" + usrId + '\'' +
                ", usrMsgCounts=" + usrMsgCounts +
                ", updateTime=" + updateTime +
                ", verCreateTime='" + verCreateTime + '\'' +
                ", usrPwd='" + usrPwd + '\'' +
                ", usrPhone='" + usrPhone + '\'' +
                ", sendVerMsgCounts=" + sendVerMsgCounts +
                ", verMsg='" + verMsg + '\'' +
                '}';
    }
}

/*
 * Groups seven private String fields for one bill: receiver name and phone, bill code, employee
 * name, sendPhone, and site code and name. Getters and setters store and return values unchanged,
 * and an unset field reads null.
 */
package cn.com.elmelor.kdy.bean;

public class PjqdSendSMSBean {
    private String acceptMan;//收件人
    private String acceptPhone;//收件人电话
    private String billCode;//单号

    private String empName;//最后操作人
    private String sendPhone;//取件派件员
    private String siteCode;//最后操作的网点
    private String siteName;//最后操作的网点

    /**
     * Getters are grouped before setters; the same seven field names and String types reappear in
     * SmsExpenseBean, so values can be carried across by name.
     */
    public String getAcceptMan() {
        return acceptMan;
    }

    public String getAcceptPhone() {
        return acceptPhone;
    }

    public String getBillCode() {
        return billCode;
    }

    public String getEmpName() {
        return empName;
    }

    public String getSendPhone() {
        return sendPhone;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public String getSiteName() {
        return siteName;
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

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public void setSendPhone(String sendPhone) {
        this.sendPhone = sendPhone;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }
}

/*
 * Holds one problem-item record (waybill number, finding site and date, problem type, return
 * reason, person and date) plus two paging counts. It has plain getters and setters with no
 * checks, and a toString that prints every field.
 */
package cn.com.elmelor.kdy.bean;

public class WtjcxBean {
    private String billCode;//运单号
    private String registerSite;//问题件发现网点
    /**
     * Both dates are kept as unparsed strings, so nothing here enforces a date format or checks
     * that one date comes before the other.
     */
    private String resisterDate;//发现日期
    private String type;//问题类型
    private String reversion;//返件原因
    private String reversionMan;//返件责任人
    private String reversionDate;//处理时间/返件日期
    /**
     * total and sumPage default to 0 until their setters run. No code here derives them from the
     * record fields or from each other.
     */
    private int total;
    private int sumPage;

    public String getBillCode() {
        return billCode;
    }

    public String getRegisterSite() {
        return registerSite;
    }

    public String getResisterDate() {
        return resisterDate;
    }

    public String getReversion() {
        return reversion;
    }

    public String getReversionDate() {
        return reversionDate;
    }

    public String getReversionMan() {
        return reversionMan;
    }

    public int getSumPage() {
        return sumPage;
    }

    public int getTotal() {
        return total;
    }

    public String getType() {
        return type;
    }

    public void setBillCode(String billCode) {
        this.billCode = billCode;
    }

    public void setRegisterSite(String registerSite) {
        this.registerSite = registerSite;
    }

    public void setResisterDate(String resisterDate) {
        this.resisterDate = resisterDate;
    }

    public void setReversion(String reversion) {
        this.reversion = reversion;
    }

    public void setReversionDate(String reversionDate) {
        this.reversionDate = reversionDate;
    }

    public void setReversionMan(String reversionMan) {
        this.reversionMan = reversionMan;
    }

    public void setSumPage(int sumPage) {
        this.sumPage = sumPage;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Every field is printed, with string values in single quotes; a null string prints as the
        // text null, so an unset bill code shows as billCode='null'.
        return "WtjcxBean{" +
                "billCode='" + billCode + '\'' +
                ", registerSite='" + registerSite + '\'' +
                ", resisterDate='" + resisterDate + '\'' +
                ", type='" + type + '\'' +
                ", reversion='" + reversion + '\'' +
                ", reversionMan='" + reversionMan + '\'' +
                ", reversionDate='" + reversionDate + '\'' +
                ", total=" + total +
                ", sumPage=" + sumPage +
                '}';
    }
}

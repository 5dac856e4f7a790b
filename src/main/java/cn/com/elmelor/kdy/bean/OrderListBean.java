/*
 * Holds one row of an order list: bill number and cost, the ordering employee and site, sender and
 * receiver details, goods figures, status text and several event times. Almost all setters store
 * the value directly; the exceptions are the four time setters for opttime, pcktime, rectime and
 * sdtime, which store the result of AppUtil.formatTimestamp instead of the raw input. So the
 * matching getters return that formatted text, and a caller comparing against raw values must
 * format them the same way first.
 */
package cn.com.elmelor.kdy.bean;

import cn.com.elmelor.kdy.utils.AppUtil;

public class OrderListBean {
    private String billcode; // 运输单号
    /**
     * Primitive double, as are gsprc and gswt below, so a missing value reads as 0.0 rather than
     * null.
     */
    private double billcost; // 运费
    private String empcode; // 下单人
    private String empname;
    private String fattn; //发件人姓名
    private String fcity; //发件市
    private String fcounty; //发件区县
    private String fprov; //发件省
    private String fstreet; // 发件街道
    private String ftel; //发件电话
    private String gsdec; //物品名称
    private double gsprc; //物品保价
    private double gswt; //物品重量
    private String istsfe; //是否到付
    private String opcode; //机构编码
    private String opstat; //开单状态
    private String opttime; //到件时间
    private String pcktime; // 线路打包时间
    private String rectime; //签收时间
    private String remark; // 备注
    /**
     * Primitive int, 0 until setRowNum is called; nothing here derives it from list position.
     */
    private int rowNum;
    private String sattn; //收件人姓名
    private String scity;
    private String scounty;
    private String sdtime; //派件时间
    private String sitecode; //站点编码
    private String sitename;
    private String sprov;
    private String sstreet; // 收件街道
    private String stel;


    public String getBillcode() {
        return billcode;
    }

    public double getBillcost() {
        return billcost;
    }

    public String getEmpcode() {
        return empcode;
    }

    public String getEmpname() {
        return empname;
    }

    public String getFattn() {
        return fattn;
    }

    public String getFcity() {
        return fcity;
    }

    public String getFcounty() {
        return fcounty;
    }

    public String getFprov() {
        return fprov;
    }

    public String getFstreet() {
        return fstreet;
    }

    public String getFtel() {
        return ftel;
    }

    public String getGsdec() {
        return gsdec;
    }

    public double getGsprc() {
        return gsprc;
    }

    public double getGswt() {
        return gswt;
    }

    public String getIstsfe() {
        return istsfe;
    }

    public String getOpcode() {
        return opcode;
    }

    public String getOpstat() {
        return opstat;
    }

    /**
     * Returns the value already reformatted by setOpttime, not what was passed in; the same holds
     * for getPcktime, getRectime and getSdtime.
     */
    public String getOpttime() {
        return opttime;
    }

    public String getPcktime() {
        return pcktime;
    }

    public String getRectime() {
        return rectime;
    }

    public String getRemark() {
        return remark;
    }

    public int getRowNum() {
        return rowNum;
    }

    public String getSattn() {
        return sattn;
    }

    public String getScity() {
        return scity;
    }

    public String getScounty() {
        return scounty;
    }

    public String getSdtime() {
        return sdtime;
    }

    public String getSitecode() {
        return sitecode;
    }

    public String getSitename() {
        return sitename;
    }

    public String getSprov() {
        return sprov;
    }

    public String getSstreet() {
        return sstreet;
    }

    public String getStel() {
        return stel;
    }

    /**
     * Plain setters like this one keep the argument unchanged, including null.
     */
    public void setBillcode(String billcode) {
        this.billcode = billcode;
    }

    /**
     * Accepts any double, including negatives or NaN; no rounding is applied.
     */
    public void setBillcost(double billcost) {
        this.billcost = billcost;
    }

    public void setEmpcode(String empcode) {
        this.empcode = empcode;
    }

    public void setEmpname(String empname) {
        this.empname = empname;
    }

    public void setFattn(String fattn) {
        this.fattn = fattn;
    }

    public void setFcity(String fcity) {
        this.fcity = fcity;
    }

    public void setFcounty(String fcounty) {
        this.fcounty = fcounty;
    }

    public void setFprov(String fprov) {
        this.fprov = fprov;
    }

    public void setFstreet(String fstreet) {
        this.fstreet = fstreet;
    }

    public void setFtel(String ftel) {
        this.ftel = ftel;
    }

    public void setGsdec(String gsdec) {
        this.gsdec = gsdec;
    }

    public void setGsprc(double gsprc) {
        this.gsprc = gsprc;
    }

    public void setGswt(double gswt) {
        this.gswt = gswt;
    }

    public void setIstsfe(String istsfe) {
        this.istsfe = istsfe;
    }

    public void setOpcode(String opcode) {
        this.opcode = opcode;
    }

    public void setOpstat(String opstat) {
        this.opstat = opstat;
    }

    /**
     * Formats on the way in, so the conversion happens once per set and the getter does no work;
     * whatever AppUtil.formatTimestamp returns, including for null or empty input, is what gets
     * stored.
     */
    public void setOpttime(String opttime) {
        this.opttime = AppUtil.formatTimestamp(opttime);
    }

    /**
     * Same conversion as setOpttime, applied to pcktime.
     */
    public void setPcktime(String pcktime) {
        this.pcktime = AppUtil.formatTimestamp(pcktime);
    }

    /**
     * Also passed through AppUtil.formatTimestamp; setting rectime twice formats each input on its
     * own rather than reformatting the stored value.
     */
    public void setRectime(String rectime) {
        this.rectime = AppUtil.formatTimestamp(rectime);
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRowNum(int rowNum) {
        this.rowNum = rowNum;
    }

    public void setSattn(String sattn) {
        this.sattn = sattn;
    }

    public void setScity(String scity) {
        this.scity = scity;
    }

    public void setScounty(String scounty) {
        this.scounty = scounty;
    }

    /**
     * The fourth and last field converted on set; sitecode, sitename and the remaining setters
     * below store their arguments as given.
     */
    public void setSdtime(String sdtime) {
        this.sdtime = AppUtil.formatTimestamp(sdtime);
    }

    public void setSitecode(String sitecode) {
        this.sitecode = sitecode;
    }

    public void setSitename(String sitename) {
        this.sitename = sitename;
    }

    public void setSprov(String sprov) {
        this.sprov = sprov;
    }

    public void setSstreet(String sstreet) {
        this.sstreet = sstreet;
    }

    public void setStel(String stel) {
        this.stel = stel;
    }
}

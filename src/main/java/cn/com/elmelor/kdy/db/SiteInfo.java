/*
 * Holds one site row for the xUtils table DDPPS_SITE_INFO, keyed by site code. Every field is a
 * String with pass-through accessors and there are no JSON annotations, so columns and JSON keys
 * follow the field names, except that the key column is named site_code.
 */
package cn.com.elmelor.kdy.db;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "DDPPS_SITE_INFO")
public class SiteInfo {
	/**
	 * The key column is site_code rather than siteCode, so queries written against the table use
	 * that name; two SiteInfo objects with the same code cannot be stored as separate rows.
	 */
	@Id(column = "site_code")
	private String siteCode;
	
    /**
     * These values, and goodsPaymentLimited below, are text; nothing here validates or converts
     * them, so callers parse them and must handle null.
     */
    private String blAllowAgentMoney;
    private String blAllowTopayment;
    private String column1;
    private String column2;
    private String column3;
    /**
     * crttime has no format stated or enforced here.
     */
    private String crttime;
    private String goodsPaymentLimited;
    private String manager;
    private String prov;
    private String site;

    public String getBlAllowAgentMoney() {
		return blAllowAgentMoney;
	}

	public String getBlAllowTopayment() {
		return blAllowTopayment;
	}

	public String getColumn1() {
		return column1;
	}

	public String getColumn2() {
		return column2;
	}

	public String getColumn3() {
		return column3;
	}

	public String getCrttime() {
		return crttime;
	}

	public String getGoodsPaymentLimited() {
		return goodsPaymentLimited;
	}

	public String getManager() {
		return manager;
	}

	public String getProv() {
		return prov;
	}

	public String getSite() {
		return site;
	}

	public String getSiteCode() {
		return siteCode;
	}

	public void setBlAllowAgentMoney(String blAllowAgentMoney) {
		this.blAllowAgentMoney = blAllowAgentMoney;
	}

	public void setBlAllowTopayment(String blAllowTopayment) {
		this.blAllowTopayment = blAllowTopayment;
	}

	public void setColumn1(String column1) {
		this.column1 = column1;
	}

	public void setColumn2(String column2) {
		this.column2 = column2;
	}

	public void setColumn3(String column3) {
		this.column3 = column3;
	}

	public void setCrttime(String crttime) {
		this.crttime = crttime;
	}

	public void setGoodsPaymentLimited(String goodsPaymentLimited) {
		this.goodsPaymentLimited = goodsPaymentLimited;
	}

	public void setManager(String manager) {
		this.manager = manager;
	}

	public void setProv(String prov) {
		this.prov = prov;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteCode(String siteCode) {
		this.siteCode = siteCode;
	}
}

/*
 * Holds one express company entry for the xUtils table COMPANY_INFO, keyed by company name rather
 * than code, with pass-through accessors.
 */
package cn.com.elmelor.kdy.db;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "COMPANY_INFO")
public class ZJCompanyInfo {

	public String getExpressCode() {
		return expressCode;
	}

	public String getExpressName() {
		return expressName;
	}

	public String getRemark() {
		return Remark;
	}

	public void setExpressCode(String expressCode) {
		this.expressCode = expressCode;
	}

	public void setExpressName(String expressName) {
		this.expressName = expressName;
	}

	public void setRemark(String remark) {
		Remark = remark;
	}

	/**
	 * With the name as the key, two companies sharing a name cannot be stored as separate rows.
	 */
	@Id(column = "expressName")
	private String expressName;//公司名称
	private String expressCode;//公司编号
    private String Remark;
}

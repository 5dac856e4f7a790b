/*
 * Holds one scan record for the xUtils table ZJ_INFO with pass-through String accessors. Ten
 * fields are ordinary columns and JSON properties. The last five are transient, which keeps them
 * out of Java serialization and, with fastjson's default settings, out of JSON output, so upload
 * state and the three numbered remarks are not sent with a record.
 */
package cn.com.elmelor.kdy.db;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "ZJ_INFO")
public class ZjlrInfo {	
	
	public String getBillCode() {
		return billCode;
	}

	public String getExpressName() {
		return expressName;
	}

	public String getId() {
		return id;
	}

	public String getIsupload() {
		return isupload;
	}

	public String getRemark() {
		return remark;
	}

	public String getRemark1() {
		return remark1;
	}

	public String getRemark2() {
		return remark2;
	}

	public String getRemark3() {
		return remark3;
	}

	public String getScanDate() {
		return scanDate;
	}

	public String getScanMan() {
		return scanMan;
	}

	public String getScanSite() {
		return scanSite;
	}

	public String getScanType() {
		return scanType;
	}

	public String getTransferCode() {
		return transferCode;
	}

	public String getTransferSite() {
		return transferSite;
	}

	public String getUploadtime() {
		return uploadtime;
	}

	public void setBillCode(String billCode) {
		this.billCode = billCode;
	}

	public void setExpressName(String expressName) {
		this.expressName = expressName;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIsupload(String isupload) {
		this.isupload = isupload;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setRemark1(String remark1) {
		this.remark1 = remark1;
	}

	public void setRemark2(String remark2) {
		this.remark2 = remark2;
	}

	public void setRemark3(String remark3) {
		this.remark3 = remark3;
	}

	public void setScanDate(String scanDate) {
		this.scanDate = scanDate;
	}

	public void setScanMan(String scanMan) {
		this.scanMan = scanMan;
	}

	public void setScanSite(String scanSite) {
		this.scanSite = scanSite;
	}

	public void setScanType(String scanType) {
		this.scanType = scanType;
	}

	public void setTransferCode(String transferCode) {
		this.transferCode = transferCode;
	}

	public void setTransferSite(String transferSite) {
		this.transferSite = transferSite;
	}

	public void setUploadtime(String uploadtime) {
		this.uploadtime = uploadtime;
	}

	/**
	 * A String key in column "id" is not auto-incremented by xUtils, so it must be set before
	 * saving, and a repeated id cannot become a second row.
	 */
	@Id(column = "id")
	private String id;
	
	
	private String billCode;
	
	private String expressName;
	
	private String remark;
	
	private String scanDate;
	
	private String scanMan;
	
	private String scanSite;
	
	private String scanType;
	
	private String transferCode;
	
	private String transferSite;
	
	/**
	 * Here isupload and uploadtime are transient, unlike OptInfo and Problem where they are normal
	 * fields, so JSON built from this class leaves them out even though their getters exist.
	 */
	private transient String isupload;
	
	private transient String uploadtime;
	
	/**
	 * remark1 to remark3 are transient while remark is not, so only remark goes out with the
	 * record.
	 */
	private transient String remark1;
	
	private transient String remark2;
	
	private transient String remark3;
}

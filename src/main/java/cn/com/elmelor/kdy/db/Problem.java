/*
 * Holds one problem registration row for the local xUtils table "problem" and its JSON form
 * through fastjson. All fields are Strings with pass-through getters and setters, so the useful
 * detail is in the field annotations: column1 to column4 and the three register fields are read
 * and written in JSON under different keys, while xUtils keeps the field names as column names.
 * The class does not implement Serializable.
 */
package cn.com.elmelor.kdy.db;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "problem")
public class Problem {


    public String getBillCode() {
		return billCode;
	}

	public String getColumn1() {
		return column1;
	}

	public String getColumn10() {
		return column10;
	}

	public String getColumn2() {
		return column2;
	}

	public String getColumn3() {
		return column3;
	}

	public String getColumn4() {
		return column4;
	}

	public String getColumn5() {
		return column5;
	}

	public String getColumn6() {
		return column6;
	}

	public String getColumn7() {
		return column7;
	}

	public String getColumn8() {
		return column8;
	}

	public String getColumn9() {
		return column9;
	}

	public String getId() {
		return id;
	}

	public String getIsupload() {
		return isupload;
	}

	public String getOpTime() {
		return opTime;
	}

	public String getOptDate() {
		return optDate;
	}

	public String getProblemReasion() {
		return problemReasion;
	}

	public String getProblemType() {
		return problemType;
	}

	public String getRegisterMan() {
		return registerMan;
	}

	public String getRegisterSite() {
		return registerSite;
	}

	public String getRemark() {
		return remark;
	}

	public String getSendSite() {
		return sendSite;
	}

	public String getSendSiteCode() {
		return sendSiteCode;
	}

	public String getUploadtime() {
		return uploadtime;
	}

	public void setBillCode(String billCode) {
		this.billCode = billCode;
	}

	public void setColumn1(String column1) {
		this.column1 = column1;
	}

	public void setColumn10(String column10) {
		this.column10 = column10;
	}

	public void setColumn2(String column2) {
		this.column2 = column2;
	}

	public void setColumn3(String column3) {
		this.column3 = column3;
	}

	public void setColumn4(String column4) {
		this.column4 = column4;
	}

	public void setColumn5(String column5) {
		this.column5 = column5;
	}

	public void setColumn6(String column6) {
		this.column6 = column6;
	}

	public void setColumn7(String column7) {
		this.column7 = column7;
	}

	public void setColumn8(String column8) {
		this.column8 = column8;
	}

	public void setColumn9(String column9) {
		this.column9 = column9;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIsupload(String isupload) {
		this.isupload = isupload;
	}

	public void setOpTime(String opTime) {
		this.opTime = opTime;
	}

	public void setOptDate(String optDate) {
		this.optDate = optDate;
	}

	public void setProblemReasion(String problemReasion) {
		this.problemReasion = problemReasion;
	}

	public void setProblemType(String problemType) {
		this.problemType = problemType;
	}

	public void setRegisterMan(String registerMan) {
		this.registerMan = registerMan;
	}

	public void setRegisterSite(String registerSite) {
		this.registerSite = registerSite;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setSendSite(String sendSite) {
		this.sendSite = sendSite;
	}

	public void setSendSiteCode(String sendSiteCode) {
		this.sendSiteCode = sendSiteCode;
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
	//扫描日期
	@JSONField(name = "scanDate")
	private String column1;
	/**
	 * column10 and, further down, column5 to column9 have no JSONField name, so in JSON they keep
	 * their field names, while column1 to column4 travel under the renamed keys.
	 */
	private String column10;
	//扫描人编号
	@JSONField(name = "scanManCode")
	private String column2;
	//问题编号
	@JSONField(name = "prombleCode")
	private String column3;
	//登记日期
	@JSONField(name = "registerDate")
	private String column4;
	private String column5;
	private String column6;
	private String column7;
	private String column8;
	private String column9;
	/**
	 * Upload state is text with no default, so a new Problem has null here and in uploadtime until
	 * a caller fills them.
	 */
	private String isupload;
	private String opTime;
	private String optDate;
	/**
	 * With no JSONField name, renaming this field changes both its database column and its JSON
	 * key, since neither is set separately.
	 */
	private String problemReasion;
	//问题入柜
	@JSONField(name = "scanType")
	private String problemType;
	//登记员
	@JSONField(name = "scanMan")
	private String registerMan;
	//登记机构
	@JSONField(name = "scanSite")
	private String registerSite;
	private String remark;
	private String sendSite;
	private String sendSiteCode;
	private String uploadtime;


}

/*
 * Holds up to three image-related strings for one bill in the xUtils table problem_img and maps
 * them to JSON through fastjson. Accessors pass values through unchanged. Unlike the other records
 * here, the class carries no @Id annotation, so xUtils falls back to the field named id as the
 * table key.
 */
package cn.com.elmelor.kdy.db;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "problem_img")
public class WtjsmImgInfo {
	
	public String getBillCode() {
		return billCode;
	}

	public String getId() {
		return id;
	}

	public String getImgstr1() {
		return imgstr1;
	}

	public String getImgstr2() {
		return imgstr2;
	}

	public String getImgstr3() {
		return imgstr3;
	}

	public String getIsupload() {
		return isupload;
	}

	public String getPicFormat() {
		return picFormat;
	}

	public String getPicType() {
		return picType;
	}

	public String getRecordName() {
		return recordName;
	}

	public String getSite() {
		return site;
	}

	public String getSiteCode() {
		return siteCode;
	}

	public String getUploadtime() {
		return uploadtime;
	}

	public void setBillCode(String billCode) {
		this.billCode = billCode;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImgstr1(String imgstr1) {
		this.imgstr1 = imgstr1;
	}

	public void setImgstr2(String imgstr2) {
		this.imgstr2 = imgstr2;
	}

	public void setImgstr3(String imgstr3) {
		this.imgstr3 = imgstr3;
	}

	public void setIsupload(String isupload) {
		this.isupload = isupload;
	}

	public void setPicFormat(String picFormat) {
		this.picFormat = picFormat;
	}

	public void setPicType(String picType) {
		this.picType = picType;
	}

	public void setRecordName(String recordName) {
		this.recordName = recordName;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteCode(String siteCode) {
		this.siteCode = siteCode;
	}

	public void setUploadtime(String uploadtime) {
		this.uploadtime = uploadtime;
	}

	/**
	 * id is the table key only through that name-based fallback; renaming the field removes the
	 * key. As a String it is not auto-incremented, so set it before saving.
	 */
	private String id;
	
	
	private String billCode;
	/**
	 * 图片base64码
	 */

	@JSONField(name = "imgstr")
	private String imgstr1;
	/**
	 * imgstr2 and imgstr3 go out in JSON under "registerDate" and "post", not under image names,
	 * so only imgstr1 appears as "imgstr"; their database columns still use the field names.
	 */
	@JSONField(name = "registerDate")
	private String imgstr2;
	@JSONField(name = "post")
	private String imgstr3;
	/**
	 * 图片格式
	 */
	private String picFormat;
	/**
	 * 图片类型
	 */
	private String picType;
	/**
	 * 接收人
	 */
	private String recordName;
	/**
	 * 网点编号
	 */
	private String siteCode;
	/**
	 * 网点
	 */
	private String site;
	/**
	 * 是否上传
	 */
	private String isupload;
	/**
	 * uploadtime has no stated format and, like isupload, stays null until a caller sets it.
	 */
	private String uploadtime;
}

/*
 * Holds one scan or operation record as a flat set of String fields, stored in the local xUtils
 * table DDPPS_OPT_INFO and read and written as JSON through fastjson. Nothing is computed here:
 * every getter returns its field unchanged and every setter overwrites it, so no value is checked,
 * trimmed or converted, and dates, flags, amounts and weights all stay text. The class implements
 * Serializable, so a whole record can be handed between components with Java serialization. Three
 * of the generic column fields carry JSON key names that differ from their field names, so the
 * same value has one name as a database column and another as a JSON key.
 */
package cn.com.elmelor.kdy.db;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "DDPPS_OPT_INFO")
public class OptInfo implements Serializable{

	public String getBillCode() {
		return billCode;
	}

	public String getClasss() {
		return classs;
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

	public String getDispachName() {
		return dispachName;
	}

	public String getDispachNameCode() {
		return dispachNameCode;
	}

	public String getFileType() {
		return fileType;
	}

	public String getId() {
		return id;
	}

	public String getId2() {
		return id2;
	}

	public String getImgstr() {
		return imgstr;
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

	public String getPreOrNext() {
		return preOrNext;
	}

	public String getPreOrNextCode() {
		return preOrNextCode;
	}

	public String getQryType() {
		return qryType;
	}

	public String getRecMan() {
		return recMan;
	}

	public String getRecManCode() {
		return recManCode;
	}

	public String getRecordCode() {
		return recordCode;
	}

	public String getRecordName() {
		return recordName;
	}

	public String getRemark() {
		return remark;
	}

	public String getScanCode() {
		return scanCode;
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

	public String getScanSiteCode() {
		return scanSiteCode;
	}

	public String getScanType() {
		return scanType;
	}

	public String getSignDate() {
		return signDate;
	}

	public String getSignName() {
		return signName;
	}

	public String getSignRemark() {
		return signRemark;
	}

	public String getSignSite() {
		return signSite;
	}

	public String getSignSiteCode() {
		return signSiteCode;
	}

	public String getSite() {
		return site;
	}

	public String getSiteCode() {
		return siteCode;
	}

	public String getToPayMent() {
		return toPayMent;
	}

	public String getUploadtime() {
		return uploadtime;
	}

	public String getWeight() {
		return weight;
	}

	public void setBillCode(String billCode) {
		this.billCode = billCode;
	}

	public void setClasss(String classs) {
		this.classs = classs;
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

	public void setDispachName(String dispachName) {
		this.dispachName = dispachName;
	}

	public void setDispachNameCode(String dispachNameCode) {
		this.dispachNameCode = dispachNameCode;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setId2(String id2){
		this.id2 = id2;
	}

	public void setImgstr(String imgstr) {
		this.imgstr = imgstr;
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

	public void setPreOrNext(String preOrNext) {
		this.preOrNext = preOrNext;
	}

	public void setPreOrNextCode(String preOrNextCode) {
		this.preOrNextCode = preOrNextCode;
	}

	public void setQryType(String qryType) {
		this.qryType = qryType;
	}

	public void setRecMan(String recMan) {
		this.recMan = recMan;
	}

	public void setRecManCode(String recManCode) {
		this.recManCode = recManCode;
	}

	public void setRecordCode(String recordCode) {
		this.recordCode = recordCode;
	}

	public void setRecordName(String recordName) {
		this.recordName = recordName;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setScanCode(String scanCode) {
		this.scanCode = scanCode;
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

	public void setScanSiteCode(String scanSiteCode) {
		this.scanSiteCode = scanSiteCode;
	}

	public void setScanType(String scanType) {
		this.scanType = scanType;
	}

	public void setSignDate(String signDate) {
		this.signDate = signDate;
	}

	public void setSignName(String signName) {
		this.signName = signName;
	}

	public void setSignRemark(String signRemark) {
		this.signRemark = signRemark;
	}

	public void setSignSite(String signSite) {
		this.signSite = signSite;
	}

	public void setSignSiteCode(String signSiteCode) {
		this.signSiteCode = signSiteCode;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteCode(String siteCode) {
		this.siteCode = siteCode;
	}

	public void setToPayMent(String toPayMent) {
		this.toPayMent = toPayMent;
	}

	public void setUploadtime(String uploadtime) {
		this.uploadtime = uploadtime;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	/**
	 * The xUtils primary key lives in column "id"; because it is a String rather than an integer
	 * type, xUtils does not auto-increment it, so a record needs its id set before it is saved,
	 * and two records with the same id cannot both be kept as separate rows.
	 */
	@Id(column = "id")
	private String id;	//数据库的id
	

	private String billCode;  //入柜单编号
	private String classs;  //班次
	//派件时存包裹号
	@JSONField(name = "ownerBagNo")
	private String column3;
	//派件、接收网点客户退件时存客户类型
	@JSONField(name = "classtype")
	private String column4;	//客户类型
	//派件时存业主姓名，接收时网点客户退件时存客户姓名
    @JSONField(name = "customerName")
	private String column5;
	/**
	 * Unlike column3 to column5 above, column6 to column8 have no JSONField name, so their JSON
	 * key is the field name itself; renaming one of them changes both its database column and its
	 * JSON key.
	 */
	private String column6; //业主等级
	private String column7; //是否垫付款
	private String column8;
	private String dispachName; //派送员名称
	private String dispachNameCode;	//派送员编号
	private String fileType;	//存 图片文件路径 
	/**
	 * id2 is transient, so Java serialization of this Serializable record leaves it out and it
	 * comes back null after a round trip, while every other field survives.
	 */
	private transient String id2;	
	/**
	 * The whole encoded image is kept as one String field next to the scan data, so each record
	 * that carries a picture grows by the full Base64 length.
	 */
	private String imgstr;	//图片 Base64
	/**
	 * The flag is text, so callers compare against the strings "0" and "1" named in the comment,
	 * not numbers; a null value, which is what a new OptInfo holds until it is set, matches
	 * neither.
	 */
	private String isupload;	//是否上传  0 未上传  1 上传
	/**
	 * opTime has no stated format, unlike optDate and scanDate below; all three are plain strings
	 * and nothing here keeps them consistent with each other.
	 */
	private String opTime;
	/**
	 * Because yyyy-MM-dd has fixed-width, zero-padded parts ordered from year down to day, sorting
	 * or range-filtering these strings as text gives the same order as sorting by date.
	 */
	private String optDate;			//扫描日期yyyy-MM-dd
	private String preOrNext;		//上一站机构名称
	private String preOrNextCode;	//上一站机构代码
	private String qryType;
	
	private String recMan;		//快递员名称
	private String recManCode;	//快递员工号
	private String recordCode;
	private String recordName;
	private String remark;  //    遗失备注
	private String scanCode;
	/**
	 * The first ten characters of a value in this format have the same yyyy-MM-dd shape as
	 * optDate, so the day can be compared with optDate by prefix.
	 */
	private String scanDate;  //扫描时间日期yyyy-MM-dd HH:mm:ss
	private String scanMan;		//扫描员
	private String scanSite;		//扫描网点
	private String scanSiteCode;  //网点编号
	private String scanType;   //扫描类型
	private String signDate;  //签收时间
	private String signName; //签收人
	private String signRemark;
	private String signSite; //派件时存 图片type
	private String signSiteCode;  //签收网点编号
	private String site; //网点
	private String siteCode; //网点编号
	/**
	 * toPayMent and weight below are text, so any arithmetic needs the caller to parse them first,
	 * and a null or empty value fails that parse rather than counting as zero.
	 */
	private String toPayMent; //代收款
	private String uploadtime;  //上传时间
	private String weight; //重量

}

/*
 * Holds one waybill's detail for data-bound screens. It extends BaseObservable, marks most display
 * getters @Bindable, and has many setters call notifyPropertyChanged so bound views refresh when a
 * value arrives. Setters keep two derived flags in step: setBlElectronic recomputes
 * isEnabledPrint, and setPieceNumber recomputes isPieceNumberOne from the current blElectronic, so
 * blElectronic has to be set before pieceNumber. getNameAndValuesPjqd turns a bean into an ordered
 * label-value list for the piece list (拼件清单).
 */
package cn.com.elmelor.kdy.bean;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

import java.util.ArrayList;
import java.util.List;

public class YddetailBen extends BaseObservable {
    private String billCode;//运单号
    private String billCodeSub;
    private String blElectronic;//子单类型，"1"为电子子单
    private String registerSite;//录入网点
    private String acceptMan;//收件人
    private String acceptManPhone;//收件人电话
    private String acceptManAddress;//收件人地址
    private String acceptManCompany;//收件人公司
    private String destination;//目的地
    private String destinationCenter;//目的地分拨
    private String packType;//包装种类
    private String goodsName;//物品名称
    private String productType;//产品类型
    private String pieceNumber;//件数
    private String weight;//重量
    private String toPayment;//到付
    private String goodsPayment;//代收货款
    private String dispatchSite;//派件网点
    private String registerDate;//录入日期
    private String jsonstatus;
    private String dispatchMode;//派件方式
    private String remark;//备注
    private String sendMan;//寄件人
    private String sendManPhone;//寄件人电话
    private String sendManAddress;//寄件人地址
    private String sendManCompany;//寄件人公司
    private String rBillcode;//回单运单号
    /**
     * Default false. It changes only through setEnabledPrint, which setBlElectronic calls with
     * true exactly when blElectronic equals "1".
     */
    private boolean isEnabledPrint = false;
    /**
     * Default true until setPieceNumber runs with a non-null value. That setter makes it true
     * unless blElectronic equals "1"; the piece count itself is never examined.
     */
    private boolean isPieceNumberOne=true;

    @Bindable
    public String getAcceptMan() {
        return acceptMan;
    }

    @Bindable
    public String getAcceptManAddress() {
        return acceptManAddress;
    }

    public String getAcceptManCompany() {
        return acceptManCompany;
    }

    @Bindable
    public String getAcceptManPhone() {
        return acceptManPhone;
    }

    @Bindable
    public String getBillCode() {
        return billCode;
    }

    @Bindable
    public String getBillCodeSub() {
        return billCodeSub;
    }

    @Bindable
    public String getBlElectronic() {
        return blElectronic;
    }

    public String getDestination() {
        return destination;
    }

    @Bindable
    public String getDestinationCenter() {
        return destinationCenter;
    }

    @Bindable
    public String getDispatchMode() {
        return dispatchMode;
    }

    @Bindable
    public String getDispatchSite() {
        return dispatchSite;
    }

    public String getGoodsName() {
        return goodsName;
    }

    @Bindable
    public String getGoodsPayment() {
        return goodsPayment;
    }

    public String getJsonstatus() {
        return jsonstatus;
    }

    /**
     * 封装拼件清单填充数据
     */
    public List<NameAndValue> getNameAndValuesPjqd(YddetailBen bean) {
        // Reads every value from the bean argument rather than from this instance. A null argument
        // throws NullPointerException at the first getter call.
        List<NameAndValue> nameAndValues = new ArrayList<>();
        // Twenty-six entries are added in fixed order, and each value is passed on as returned,
        // null included.
        nameAndValues.add(new NameAndValue("运单编号", bean.getBillCode()));
        nameAndValues.add(new NameAndValue("寄件网点", bean.getRegisterSite()));
        nameAndValues.add(new NameAndValue("货物名称", bean.getGoodsName()));
        nameAndValues.add(new NameAndValue("件数", bean.getPieceNumber()));
        nameAndValues.add(new NameAndValue("重量(kg)", bean.getWeight()));
        nameAndValues.add(new NameAndValue("包装类型", bean.getPackType()));
        nameAndValues.add(new NameAndValue("产品类型", bean.getProductType()));
        nameAndValues.add(new NameAndValue("到付款", bean.getToPayment()));
        nameAndValues.add(new NameAndValue("代收货款", bean.getGoodsPayment()));
        nameAndValues.add(new NameAndValue("录入网点", bean.getRegisterSite()));
        nameAndValues.add(new NameAndValue("录入时间", bean.getRegisterDate()));
        nameAndValues.add(new NameAndValue("派送方式", bean.getDispatchMode()));
        nameAndValues.add(new NameAndValue("目的地", bean.getDestination()));
        nameAndValues.add(new NameAndValue("目的分拨", bean.getDestinationCenter()));
        nameAndValues.add(new NameAndValue("收件人", bean.getAcceptMan()));
        nameAndValues.add(new NameAndValue("收件人电话", bean.getAcceptManPhone()));
        nameAndValues.add(new NameAndValue("收件人公司", bean.getAcceptManCompany()));
        nameAndValues.add(new NameAndValue("收件人地址", bean.getAcceptManAddress()));
        // Only the exact string "1" counts as electronic; null, "0" or any other value is labelled
        // 传统子单.
        if ("1".equals(bean.getBlElectronic())) {
            nameAndValues.add(new NameAndValue("子单类型", "电子子单"));
        } else {
            nameAndValues.add(new NameAndValue("子单类型", "传统子单"));
        }
        nameAndValues.add(new NameAndValue("回单编号", bean.getrBillcode()));
        nameAndValues.add(new NameAndValue("备注", bean.getRemark()));
        nameAndValues.add(new NameAndValue("寄件人", bean.getSendMan()));
        nameAndValues.add(new NameAndValue("寄件人电话", bean.getSendManPhone()));
        nameAndValues.add(new NameAndValue("寄件人公司", bean.getSendManCompany()));
        nameAndValues.add(new NameAndValue("寄件人地址", bean.getSendManAddress()));
        nameAndValues.add(new NameAndValue("子单号", bean.getBillCodeSub()));
        return nameAndValues;
    }

    public String getPackType() {
        return packType;
    }


    @Bindable
    public String getPieceNumber() {
        return pieceNumber;
    }

    @Bindable
    public String getProductType() {
        return productType;
    }

    /**
     * getRBillcode and getrBillcode return the same field, and setRBillcode and setrBillcode both
     * write it, so either name reads or writes the return-bill number.
     */
    public String getRBillcode() {
        return rBillcode;
    }

    @Bindable
    public String getRegisterDate() {
        return registerDate;
    }

    @Bindable
    public String getRegisterSite() {
        return registerSite;
    }

    public String getRemark() {
        return remark;
    }

    public String getSendMan() {
        return sendMan;
    }

    public String getSendManAddress() {
        return sendManAddress;
    }

    public String getSendManCompany() {
        return sendManCompany;
    }

    public String getSendManPhone() {
        return sendManPhone;
    }

    @Bindable
    public String getToPayment() {
        return toPayment;
    }

    public String getWeight() {
        return weight;
    }

    public String getrBillcode() {
        return rBillcode;
    }

    @Bindable
    public boolean isEnabledPrint() {
        return isEnabledPrint;
    }

    @Bindable
    public boolean isPieceNumberOne() {
        return isPieceNumberOne;
    }

    /**
     * notifyPropertyChanged takes a data-binding property id, and observers are told that the
     * property with the given id changed. Each literal id in these setters has to equal the id the
     * binding layer assigns to the matching property; otherwise a different property, or none, is
     * refreshed.
     */
    public void setAcceptMan(String acceptMan) {
        this.acceptMan = acceptMan;
        notifyPropertyChanged(2);
    }

    public void setAcceptManAddress(String acceptManAddress) {
        this.acceptManAddress = acceptManAddress;
        notifyPropertyChanged(3);
    }

    public void setAcceptManCompany(String acceptManCompany) {
        this.acceptManCompany = acceptManCompany;
    }

    public void setAcceptManPhone(String acceptManPhone) {
        this.acceptManPhone = acceptManPhone;
        notifyPropertyChanged(4);
    }

    public void setBillCode(String billCode) {
        this.billCode = billCode;
        notifyPropertyChanged(6);
    }

    public void setBillCodeSub(String billCodeSub) {
        this.billCodeSub = billCodeSub;
        notifyPropertyChanged(7);
    }

    public void setBlElectronic(String blElectronic) {
        this.blElectronic = blElectronic;
        notifyPropertyChanged(8);
        // Runs after the field is stored, so a listener reacting to the print flag already sees
        // the new blElectronic. For example, "1" makes isEnabledPrint true, while null or "0"
        // makes it false. isPieceNumberOne is not recomputed here.
        setEnabledPrint("1".equals(blElectronic));

    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setDestinationCenter(String destinationCenter) {
        this.destinationCenter = destinationCenter;
        notifyPropertyChanged(10);
    }

    public void setDispatchMode(String dispatchMode) {
        this.dispatchMode = dispatchMode;
        notifyPropertyChanged(12);
    }

    public void setDispatchSite(String dispatchSite) {
        this.dispatchSite = dispatchSite;
    }

    public void setEnabledPrint(boolean enabledPrint) {
        isEnabledPrint = enabledPrint;
        notifyPropertyChanged(15);
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setGoodsPayment(String goodsPayment) {
        this.goodsPayment = goodsPayment;
        notifyPropertyChanged(16);
    }

    public void setJsonstatus(String jsonstatus) {
        this.jsonstatus = jsonstatus;
    }

    public void setPackType(String packType) {
        this.packType = packType;
    }

    public void setPieceNumber(String pieceNumber) {
        this.pieceNumber = pieceNumber;
        notifyPropertyChanged(23);
        // A null value leaves isPieceNumberOne unchanged. Otherwise the flag depends only on the
        // current blElectronic: with blElectronic "1" it becomes false whether pieceNumber is "3"
        // or "1", and with blElectronic "0" it becomes true. A later setBlElectronic call does not
        // update it.
        if (pieceNumber != null) {
            setPieceNumberOne(!"1".equals(getBlElectronic()));
        }
    }

    /**
     * Besides its use from setPieceNumber, a direct call can override the derived value until the
     * next non-null setPieceNumber recomputes it.
     */
    public void setPieceNumberOne(boolean pieceNumberOne) {
        isPieceNumberOne = pieceNumberOne;
        notifyPropertyChanged(24);
    }

    public void setProductType(String productType) {
        this.productType = productType;
        notifyPropertyChanged(25);
    }

    public void setRBillcode(String rBillcode) {
        this.rBillcode = rBillcode;
    }

    public void setRegisterDate(String registerDate) {
        this.registerDate = registerDate;
        notifyPropertyChanged(31);
    }

    public void setRegisterSite(String registerSite) {
        this.registerSite = registerSite;
        notifyPropertyChanged(32);
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSendMan(String sendMan) {
        this.sendMan = sendMan;
    }

    public void setSendManAddress(String sendManAddress) {
        this.sendManAddress = sendManAddress;
    }

    public void setSendManCompany(String sendManCompany) {
        this.sendManCompany = sendManCompany;
    }

    public void setSendManPhone(String sendManPhone) {
        this.sendManPhone = sendManPhone;
    }

    public void setToPayment(String toPayment) {
        this.toPayment = toPayment;
        notifyPropertyChanged(37);
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setrBillcode(String rBillcode) {
        this.rBillcode = rBillcode;
    }


}

/*
 * Holds one waybill lookup result and exposes it to Android data binding: getters marked @Bindable
 * feed views, and matching setters call notifyPropertyChanged so bound views refresh. Two derived
 * flags are computed in setters rather than stored from input: isEnabledPrint follows
 * blElectronic, and isPieceNumberOne is recomputed from blElectronic whenever a non-null piece
 * number is set. That makes call order matter: blElectronic should be set before pieceNumber.
 * getNameAndValuesPjqd turns a bean into an ordered list of labelled rows for display.
 */
package cn.com.elmelor.kdy.bean;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

import java.util.ArrayList;
import java.util.List;

public class DhcxBean extends BaseObservable {

    private String jsonstatus;
    private String billCode;
    private String registerSite;
    private String weight;
    private String registerDate;
    private String sendMan;
    private String sendManPhone;
    private String sendManCompany;
    private String sendManAddress;
    private String acceptMan;
    private String acceptManPhone;
    private String acceptManCompany;
    private String acceptManAddress;
    private String destination;
    private String destinationCenter;
    private String dispatchMode;
    private String dispatchSite;
    /**
     * rBillcode has two accessor pairs, getRBillcode/setRBillcode and getrBillcode/setrBillcode.
     * Both read and write this same field, so either naming style reaches one value.
     */
    private String rBillcode;

    public String getDestination() {
        return destination;
    }

    private String remark;
    private String goodsPayment;
    private String toPayment;
    private String packType;
    private String goodsName;
    private String billCodeSub;
    private String productType;
    private String pieceNumber;
    private String dispatchSiteCode;
    private String blElectronic;


    /**
     * Defaults to false and is only changed through setEnabledPrint, which setBlElectronic calls.
     */
    private boolean isEnabledPrint = false;
    /**
     * Defaults to true. It stays true until setPieceNumber receives a non-null value or
     * setPieceNumberOne is called directly.
     */
    private boolean isPieceNumberOne = true;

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

    public String getDispatchSiteCode() {
        return dispatchSiteCode;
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
     * Reads every value from the mBean argument, not from this instance, so the bean it is called
     * on plays no part. A null argument throws NullPointerException on the first getter. It builds
     * 25 rows in fixed display order. Null field values pass through unchanged as row values.
     */
    public List<NameAndValue> getNameAndValuesPjqd(DhcxBean mBean) {
        List<NameAndValue> list = new ArrayList<>();
        list.add(new NameAndValue("运单编号", mBean.getBillCode()));
        list.add(new NameAndValue("货物名称", mBean.getGoodsName()));
        list.add(new NameAndValue("件数", mBean.getPieceNumber()));
        list.add(new NameAndValue("重量(kg)", mBean.getWeight()));
        list.add(new NameAndValue("包装类型", mBean.getPackType()));
        list.add(new NameAndValue("产品类型", mBean.getProductType()));
        list.add(new NameAndValue("到付款", mBean.getToPayment()));
        list.add(new NameAndValue("代收货款", mBean.getGoodsPayment()));
        list.add(new NameAndValue("录入网点", mBean.getRegisterSite()));
        list.add(new NameAndValue("录入时间", mBean.getRegisterDate()));
        list.add(new NameAndValue("派送方式", mBean.getDispatchMode()));
        list.add(new NameAndValue("目的地", mBean.getDestination()));
        list.add(new NameAndValue("目的分拨", mBean.getDestinationCenter()));
        list.add(new NameAndValue("收件人", mBean.getAcceptMan()));
        list.add(new NameAndValue("收件人电话", mBean.getAcceptManPhone()));
        list.add(new NameAndValue("收件人公司", mBean.getAcceptManCompany()));
        list.add(new NameAndValue("收件人地址", mBean.getAcceptManAddress()));
        // Only the exact string "1" picks the electronic sub-bill label. Null, "0" or any other
        // text, for example "Y", falls to the traditional label, so this row always appears.
        if ("1".equals(mBean.getBlElectronic())) {
            list.add(new NameAndValue("子单类型", "电子子单"));
        } else {
            list.add(new NameAndValue("子单类型", "传统子单"));
        }
        // Uses the lower-case getter, which returns the same field as getRBillcode.
        list.add(new NameAndValue("回单编号", mBean.getrBillcode()));
        list.add(new NameAndValue("备注", mBean.getRemark()));
        list.add(new NameAndValue("寄件人", mBean.getSendMan()));
        list.add(new NameAndValue("寄件人电话", mBean.getSendManPhone()));
        list.add(new NameAndValue("寄件人公司", mBean.getSendManCompany()));
        list.add(new NameAndValue("寄件人地址", mBean.getSendManAddress()));
        list.add(new NameAndValue("子单号", mBean.getBillCodeSub()));

        // A new list is built on each call, so callers may modify it without affecting the bean.
        return list;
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

    /**
     * Derived state. Read it after blElectronic is set; it is not updated from any other field.
     */
    @Bindable
    public boolean isEnabledPrint() {
        return isEnabledPrint;
    }

    @Bindable
    public boolean isPieceNumberOne() {
        return isPieceNumberOne;
    }

    /**
     * Pattern for the notifying setters: store the field, then pass that property's fixed id to
     * notifyPropertyChanged so observers registered for that id re-read the getter.
     */
    public void setAcceptMan(String acceptMan) {
        this.acceptMan = acceptMan;
        notifyPropertyChanged(2);
    }

    public void setAcceptManAddress(String acceptManAddress) {
        this.acceptManAddress = acceptManAddress;
        notifyPropertyChanged(3);
    }

    /**
     * Stores only. No change notification is sent, so bound observers are not told about this
     * value changing.
     */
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

    /**
     * After the notification for blElectronic, this also updates the print flag. For example "1"
     * gives true, while "0" or null gives false. Observers therefore get two notifications from
     * one call.
     */
    public void setBlElectronic(String blElectronic) {
        this.blElectronic = blElectronic;
        notifyPropertyChanged(8);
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

    public void setDispatchSiteCode(String dispatchSiteCode) {
        this.dispatchSiteCode = dispatchSiteCode;
    }

    /**
     * Also called from setBlElectronic, so a direct call here can be overwritten the next time
     * blElectronic is set.
     */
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

    /**
     * The piece-number value itself is never examined, only whether it is null. For example "3"
     * and "1" both lead to the same flag result.
     */
    public void setPieceNumber(String pieceNumber) {
        this.pieceNumber = pieceNumber;
        notifyPropertyChanged(23);

        // Reads the current blElectronic. If blElectronic is "1" and pieceNumber is "3", the flag
        // becomes false. If pieceNumber is set before blElectronic, the flag is computed from the
        // older blElectronic value and is not recomputed when blElectronic changes. A null
        // pieceNumber leaves the flag as it was.
        if (pieceNumber != null)
            setPieceNumberOne(!"1".equals(getBlElectronic()));
    }

    /**
     * Callable directly as well as from setPieceNumber. A later non-null setPieceNumber call
     * replaces whatever value was set here.
     */
    public void setPieceNumberOne(boolean pieceNumberOne) {
        isPieceNumberOne = pieceNumberOne;
        notifyPropertyChanged(24);
    }

    public void setProductType(String productType) {
        this.productType = productType;
        notifyPropertyChanged(25);
    }

    /**
     * Same field as setrBillcode; whichever of the two runs last wins.
     */
    public void setRBillcode(String RBillcode) {
        rBillcode = RBillcode;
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

    /**
     * Plain store with no notification, like the other rBillcode setter.
     */
    public void setrBillcode(String rBillcode) {
        this.rBillcode = rBillcode;
    }
}

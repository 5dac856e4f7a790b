package cn.com.elmelor.kdy.model;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

import java.io.Serializable;

/**
 * What the walk-in photo tab (HzPaiZhaoFragment) hands to the entry tab (HzLuDanFragment): bill
 * code, sender phone and ID, credential type, receiver phone and address. Passed as a fragment
 * argument and bound by HzLuDanBinding.
 */
public class LuDanModel extends BaseObservable implements Serializable {

    private static final long serialVersionUID = 1L;

    private String billCode;
    private String senderPhone;
    private String senderIdCard;
    private String credentialsType;
    private String receiverPhone;
    private String receiverAddress;

    // The ids passed to notifyPropertyChanged are the ones HzLuDanBinding.onChangeModel maps.

    @Bindable
    public String getBillCode() {
        return billCode;
    }

    public void setBillCode(String billCode) {
        this.billCode = billCode;
        notifyPropertyChanged(6);
    }

    @Bindable
    public String getSenderPhone() {
        return senderPhone;
    }

    public void setSenderPhone(String senderPhone) {
        this.senderPhone = senderPhone;
        notifyPropertyChanged(34);
    }

    @Bindable
    public String getSenderIdCard() {
        return senderIdCard;
    }

    public void setSenderIdCard(String senderIdCard) {
        this.senderIdCard = senderIdCard;
        notifyPropertyChanged(33);
    }

    @Bindable
    public String getCredentialsType() {
        return credentialsType;
    }

    public void setCredentialsType(String credentialsType) {
        this.credentialsType = credentialsType;
        notifyPropertyChanged(9);
    }

    @Bindable
    public String getReceiverPhone() {
        return receiverPhone;
    }

    public void setReceiverPhone(String receiverPhone) {
        this.receiverPhone = receiverPhone;
        notifyPropertyChanged(30);
    }

    @Bindable
    public String getReceiverAddress() {
        return receiverAddress;
    }

    public void setReceiverAddress(String receiverAddress) {
        this.receiverAddress = receiverAddress;
        notifyPropertyChanged(29);
    }
}

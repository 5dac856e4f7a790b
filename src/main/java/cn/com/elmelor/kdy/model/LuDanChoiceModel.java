/*
 * Holds one option's label and checked flag. Only the label is observable, so a binding hears of
 * setRadioText but not of setRadioChecked. Parceling writes the label and then the flag as one
 * byte, and the Parcel constructor reads them back in that order.
 */
package cn.com.elmelor.kdy.model;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One radio entry of a waybill option list (bill genre, product, dispatch mode), passed to
 * ReduceLuDanChoice in a parcelable list.
 */
public class LuDanChoiceModel extends BaseObservable implements Parcelable {

    private String radioText;
    private boolean radioChecked;

    public LuDanChoiceModel() {
    }

    protected LuDanChoiceModel(Parcel in) {
        radioText = in.readString();
        // Any non-zero byte reads as checked, which matches the 1 or 0 that writeToParcel writes.
        radioChecked = in.readByte() != 0;
    }

    @Bindable
    public String getRadioText() {
        return radioText;
    }

    public void setRadioText(String radioText) {
        this.radioText = radioText;
        // 28 is the id LuDanChoiceBinding maps to the radio text.
        notifyPropertyChanged(28);
    }

    public boolean getRadioChecked() {
        return radioChecked;
    }

    public void setRadioChecked(boolean radioChecked) {
        this.radioChecked = radioChecked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(radioText);
        dest.writeByte((byte) (radioChecked ? 1 : 0));
    }

    /**
     * Rebuilds entries from a Parcel so a list of them can travel in an Intent or Bundle.
     */
    public static final Creator<LuDanChoiceModel> CREATOR = new Creator<LuDanChoiceModel>() {
        @Override
        public LuDanChoiceModel createFromParcel(Parcel in) {
            return new LuDanChoiceModel(in);
        }

        @Override
        public LuDanChoiceModel[] newArray(int size) {
            return new LuDanChoiceModel[size];
        }
    };
}

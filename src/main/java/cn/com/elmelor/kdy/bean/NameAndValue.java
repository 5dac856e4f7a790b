package cn.com.elmelor.kdy.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A label with its text, e.g. ("运单编号", billCode) on detail pages, a selected person (name, id),
 * or a menu item whose content is an icon resource id and whose type picks the action.
 */
public class NameAndValue implements Parcelable {

    private String name;
    private String content;
    private int type;

    /**
     * Used by fastjson when SMS templates are parsed.
     */
    public NameAndValue() {
    }

    public NameAndValue(String name, String content) {
        this.name = name;
        this.content = content;
    }

    public NameAndValue(String name, String content, int type) {
        this.name = name;
        this.content = content;
        this.type = type;
    }

    protected NameAndValue(Parcel in) {
        name = in.readString();
        content = in.readString();
        type = in.readInt();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(content);
        dest.writeInt(type);
    }

    public static final Creator<NameAndValue> CREATOR = new Creator<NameAndValue>() {
        @Override
        public NameAndValue createFromParcel(Parcel in) {
            return new NameAndValue(in);
        }

        @Override
        public NameAndValue[] newArray(int size) {
            return new NameAndValue[size];
        }
    };
}

/*
 * Plain serializable bean for one print entry, holding two strings (index, subcode) and two ints
 * (indexNum, count), with a no-argument constructor and a getter and setter for each field.
 */
package cn.com.elmelor.kdy.task.bluetooth;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so Java derives one from the class shape, and changing the fields
 * breaks reading instances serialized earlier.
 */
public class PrintInfo implements Serializable {

    private String index;

    private String subcode;

    private int indexNum;

    private int count;

    public PrintInfo() {
    }

    public PrintInfo(String index, String subcode, int indexNum, int count) {
        this.index = index;
        this.subcode = subcode;
        this.indexNum = indexNum;
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public String getIndex() {
        return index;
    }

    public int getIndexNum() {
        return indexNum;
    }

    public String getSubcode() {
        return subcode;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setIndexNum(int indexNum) {
        this.indexNum = indexNum;
    }

    public void setSubcode(String subcode) {
        this.subcode = subcode;
    }
}

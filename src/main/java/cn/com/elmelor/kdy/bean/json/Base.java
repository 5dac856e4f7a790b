package cn.com.elmelor.kdy.bean.json;

/**
 * Reply envelope of the dispose and K8 services: errorcode ("0000" = success).
 * Subclasses add a typed data field.
 */
public class Base {

    private String errorcode;

    public String getErrorcode() {
        return errorcode;
    }

    public void setErrorcode(String errorcode) {
        this.errorcode = errorcode;
    }
}

package cn.com.elmelor.kdy.bean.json;

/**
 * Reply envelope of the dispose and K8 services: errorcode ("0000" = success) and errormsg.
 * Subclasses add a typed data field.
 */
public class Base {

    private String errorcode;
    private String errormsg;

    public String getErrorcode() {
        return errorcode;
    }

    public void setErrorcode(String errorcode) {
        this.errorcode = errorcode;
    }

    public String getErrormsg() {
        return errormsg;
    }

    public void setErrormsg(String errormsg) {
        this.errormsg = errormsg;
    }
}

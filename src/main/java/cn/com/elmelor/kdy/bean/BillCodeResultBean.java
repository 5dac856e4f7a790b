package cn.com.elmelor.kdy.bean;

/**
 * Reply of the K8 getBillCode service. The key is spelled "stauts" by the server; "4" means a
 * bill code was issued in data.
 */
public class BillCodeResultBean {

    private String stauts;
    private String msg;
    private String data;

    public String getStauts() {
        return stauts;
    }

    public void setStauts(String stauts) {
        this.stauts = stauts;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}

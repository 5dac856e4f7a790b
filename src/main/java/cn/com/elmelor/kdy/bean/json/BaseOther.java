package cn.com.elmelor.kdy.bean.json;

/**
 * Reply envelope of the picture/SMS service (lbpic) and the order service: status 1 = success, msg,
 * and data/page/template kept as JSON text for the caller to parse. isadmin comes with the role
 * list.
 */
public class BaseOther {

    private int status;
    private String msg;
    private String data;
    private String page;
    private String template;
    private Integer isadmin;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public Integer getIsadmin() {
        return isadmin;
    }

    public void setIsadmin(Integer isadmin) {
        this.isadmin = isadmin;
    }
}

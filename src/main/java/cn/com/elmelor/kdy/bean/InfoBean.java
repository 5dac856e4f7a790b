/*
 * Carries one notice entry as a guid, a title and a notice time, all Strings stored exactly as
 * given.
 */
package cn.com.elmelor.kdy.bean;

public class InfoBean {
    /**
     * title : 标题
     * noticeDatetime : 时间
     */

    private String guid;
    private String title;
    private String noticeDatetime;

    /**
     * The three-argument constructor fills every field at once; the empty constructor leaves all
     * three null so they can be filled later through the setters.
     */
    public InfoBean(String guid, String title, String noticeDatetime) {
        this.guid = guid;
        this.title = title;
        this.noticeDatetime = noticeDatetime;
    }

    public InfoBean() {
    }

    public String getGuid() {
        return guid;
    }

    public String getNoticeDatetime() {
        return noticeDatetime;
    }

    public String getTitle() {
        return title;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setNoticeDatetime(String noticeDatetime) {
        this.noticeDatetime = noticeDatetime;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

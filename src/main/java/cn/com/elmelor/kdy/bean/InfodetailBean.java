/*
 * Holds one article's guid, title, notice time and body text, and adds a fixed indent to the body
 * whenever it is set.
 */
package cn.com.elmelor.kdy.bean;

/**
 * Name:文章详情
 */
public class InfodetailBean {
    /**
     * content : 文章详情
     * title : 文章标题
     */

    private String content;
    private String guid;
    private String noticeDatetime;
    private String title;

    public String getContent() {
        return content;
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

    // 正文前加缩进
    public void setContent(String content) {
        // Two tabs and a space are prepended on every call. For example, setContent("abc") makes
        // getContent return "\t\t abc", and null is stored as "\t\t null". Passing back a value
        // read from getContent doubles the indent.
        this.content = "\t\t " + content;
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

/*
 * Holds one tracking step of a shipment with its scan time in raw and display forms. setScanDate
 * is the one setter that derives other fields: it fills lastDate, scanDate and hh together.
 */
package cn.com.elmelor.kdy.bean;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * describe:快件轨迹信息
 */
public class OrderScentBean {
    private String content;
    private String hh;
    private String lastDate;
    private String siteName;
    private String scanDate;
    private String picPath;     //图片路径
    private boolean isHyperLink = false;    //是否为网址类型

    public String getContent() {
        return content;
    }

    public String getHh() {
        return hh;
    }


    public String getLastDate() { //返回原始扫描时间
        return lastDate;
    }

    /**
     * @return 图片路径
     */
    public String getPicPath() {
        // Lazily turns a null path into an empty string and stores it, so this getter never
        // returns null even though setPicPath can still store null.
        if (picPath == null) {
            picPath = "";
        }
        return picPath;
    }

    public String getScanDate() {    //返回扫描时间
        return scanDate;
    }

    public String getSiteName() {
        return siteName;
    }

    public boolean isHyperLink() {
        return isHyperLink;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setHh(String hh) {
        this.hh = hh;
    }

    public void setHyperLink(boolean hyperLink) {
        isHyperLink = hyperLink;
    }

    public void setLastDate(String lastDate) {
        this.lastDate = lastDate;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm", reformats it as "yy/MM/dd HH:mm", splits that on the space, and
     * joins the date half with the weekday name shortened from 星期 to 周; the time half, such as
     * 09:30, goes to hh. lastDate is set before parsing, so on any exception it still holds the
     * input while scanDate and hh keep their old values.
     */
    public void setScanDate(String scanDate) {
        try {
            setLastDate(scanDate);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date lastd = sdf.parse(scanDate);

            sdf = new SimpleDateFormat("EEEE");
            String week = sdf.format(lastd);

            sdf = new SimpleDateFormat("yy/MM/dd HH:mm");
            String date1 = sdf.format(lastd);

            String cutweek = week.replaceAll("星期", "周");
            String[] arr = date1.split(" ");
            date1 = arr[0] + " " + cutweek;
            this.scanDate = date1;
            this.hh = arr[1];
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

}

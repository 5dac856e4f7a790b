/*
 * Holds one operation-history record for a bill and turns a full timestamp into display pieces.
 * parseDateInfo splits a date-time string into year-month, month-day, time and weekday fields,
 * which the getters then return; until it or the matching setters run, those fields are null.
 * getScanType does not return the stored text but maps its leading characters to a numeric code
 * string.
 */
package cn.com.elmelor.kdy.bean;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 操作记录
 */
public class OrderHistoryBean {


    private String billCode;
    private String id;
    /**
     * Primitive int, so it reads 0 until setIsupload is called.
     */
    private int isupload;
    private String monthDay;//02-28
    private String remark;
    private String scanType;//发件/到件/收件
    private String time;//11:07
    private String week;//周二
    private String yearMonth;//2017年02月


    public String getBillCode() {
        return billCode;
    }

    public String getId() {
        return id;
    }

    public int getIsupload() {
        return isupload;
    }

    public String getMonthDay() {
        return monthDay;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Checks prefixes in a fixed order and returns the first match as a code: text beginning with
     * 到 gives "1", 解封车 gives "19", and text matching none gives "9"; no branch returns "10", "11"
     * or "12". Both 完整 and 杭州 map to "7". A null scanType makes startsWith throw
     * NullPointerException, and toString prints the raw text, not this code.
     */
    public String getScanType() {
        if (scanType.startsWith("发")) return "0";
        else if (scanType.startsWith("到")) return "1";
        else if (scanType.startsWith("收")) return "2";
        else if (scanType.startsWith("派")) return "3";
        else if (scanType.startsWith("签")) return "4";
        else if (scanType.startsWith("问")) return "5";
        else if (scanType.startsWith("称重")) return "6";
        else if (scanType.startsWith("完整") || scanType.startsWith("杭州")) return "7";
        else if (scanType.startsWith("精简")) return "8";
        else if (scanType.startsWith("留仓")) return "13";
        else if (scanType.startsWith("装袋")) return "14";
        else if (scanType.startsWith("拆袋")) return "15";
        else if (scanType.startsWith("装车")) return "16";
        else if (scanType.startsWith("卸车")) return "17";
        else if (scanType.startsWith("封车")) return "18";
        else if (scanType.startsWith("解封车")) return "19";
        else if (scanType.startsWith("转件")) return "20";
        return "9";
    }

    /**
     * 时间（操作时间）
     *
     * @return 10:07
     */
    public String getTime() {
        return time;
    }

    public String getWeek() {
        return week;
    }

    public String getYearMonth() {
        return yearMonth;
    }

    /**
     * Expects "yyyy-MM-dd HH:mm:ss" text, parses it once and formats it four ways: yyyy年MM月,
     * MM-dd, HH:mm and the full weekday name. The weekday comes from the default locale, and
     * replacing 星期 with 周 only shortens it when that locale yields Chinese names. The four setters
     * run only after every step succeeds, so a ParseException leaves the earlier values untouched
     * and just prints the stack trace.
     */
    public void parseDateInfo(String date) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date lastd = sdf.parse(date);
            sdf = new SimpleDateFormat("yyyy年MM月");
            String yearMonth = sdf.format(lastd);
            sdf = new SimpleDateFormat("MM-dd");
            String monthDay = sdf.format(lastd);
            sdf = new SimpleDateFormat("HH:mm");
            String time = sdf.format(lastd);
            sdf = new SimpleDateFormat("EEEE");
            String week = sdf.format(lastd).replaceAll("星期", "周");
            setYearMonth(yearMonth);
            setMonthDay(monthDay);
            setTime(time);
            setWeek(week);
        } catch (ParseException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public void setBillCode(String billCode) {
        this.billCode = billCode;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsupload(int isupload) {
        this.isupload = isupload;
    }

    public void setMonthDay(String monthDay) {
        this.monthDay = monthDay;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setScanType(String scanType) {
        this.scanType = scanType;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public void setYearMonth(String yearMonth) {
        this.yearMonth = yearMonth;
    }

    @Override
    public String toString() {
        return "OrderHistoryBean{" +
                "id='" + id + '\'' +
                ", yearMonth='" + yearMonth + '\'' +
                ", week='" + week + '\'' +
                ", monthDay='" + monthDay + '\'' +
                ", time='" + time + '\'' +
                ", scanType='" + scanType + '\'' +
                ", billCode='" + billCode + '\'' +
                ", remark='" + remark + '\'' +
                ", isupload=" + isupload +
                '}';
    }
}

/*
 * Converts between Date values and display text: a coarse Chinese relative-age label and a parser
 * for yyyy-MM-dd HH:mm:ss strings.
 */
package cn.com.elmelor.kdy.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具
 */
public class TimeUtils {

    //返回相对时间
    public static String formatRelativeTime(Date d) {
        //时间相对时间
        if(d == null){
            return null;
        }
        // Differences of a minute or less, and dates in the future, keep this label.
        String r = "刚刚";
        long t = new Date().getTime() - d.getTime();
        // Thresholds use 31-day months and 372-day years. Example: t = 5,400,000 ms (90 minutes)
        // is over 3,600,000, so 5,400,000 / 3,600,000 gives 1 hour ago.
        if (t > 32140800000L) {
            //大于一年
            r = (t / 32140800000L) + "年前";
        } else if (t > 2678400000L) {
            //大于一个月
            r = (t / 2678400000L) + "个月前";
        } else if (t > 86400000) {
            //大于一天
            r = (t / 86400000) + "天前";
        } else if (t > 3600000) {
            //大于1个小时
            r = (t / 3600000) + "个小时前";
        } else if (t > 60000) {
            //大于一分钟
            r = (t / 60000) + "分钟前";
        }
        return r;
    }

    /**
     * 解析字符串yyyy-MM-dd HH:mm:ss，格式的时间
     * @param strDate
     * @return
     */
    public static Date parseDateTime(String strDate){
        // A new formatter is created on each call, using the default locale and time zone. Null or
        // unparsable input returns null.
        SimpleDateFormat dtFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = dtFmt.parse(strDate);
            return date;
        }catch (Exception ex){
            return null;
        }
    }
}

package com.melnodex.lib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time text in the forms the app stores and sends: "yyyy-MM-dd HH:mm:ss" for times,
 * "yyyy-MM-dd" for dates (the first 10 characters of a time) and "MM.dd" for short labels. Every
 * call reads the clock anew.
 */
public class DateUtils {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE = "yyyy-MM-dd";
    private static final String SHORT_DATE = "MM.dd";

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * A new formatter per call, because SimpleDateFormat is not thread-safe.
     */
    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * Now moved by the given amount of a Calendar field; a negative amount goes back.
     */
    private static Date offset(int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(field, amount);
        return calendar.getTime();
    }

    public static String formatNow(String pattern) {
        return format(new Date(), pattern);
    }

    public static String formatDateTime(long millis) {
        return format(new Date(millis), DATE_TIME);
    }

    public static String getCurrentTime() {
        return formatNow(DATE_TIME);
    }

    public static String getCurrentDateTime() {
        return formatNow(DATE_TIME);
    }

    public static String getNowDateTime() {
        return formatNow(DATE_TIME);
    }

    public static String getDateTime() {
        return formatNow(DATE_TIME);
    }

    public static String getTime() {
        return formatNow(DATE_TIME);
    }

    public static String getNowTime() {
        return formatNow(DATE_TIME);
    }

    public static String currentTime() {
        return formatNow(DATE_TIME);
    }

    public static String now() {
        return formatNow(DATE_TIME);
    }

    /**
     * The time the given number of seconds from now, so a second record saved right after the
     * first one gets a later time.
     */
    public static String getDateTime(int seconds) {
        return format(offset(Calendar.SECOND, seconds), DATE_TIME);
    }

    public static String getOffsetTime(int seconds) {
        return getDateTime(seconds);
    }

    /**
     * The time the given number of hours ago, e.g. the start of a download window.
     */
    public static String getTimeBefore(int hours) {
        return format(offset(Calendar.HOUR_OF_DAY, -hours), DATE_TIME);
    }

    public static String getCurrentDate() {
        return formatNow(DATE);
    }

    public static String getNowDate() {
        return formatNow(DATE);
    }

    public static String getDate() {
        return formatNow(DATE);
    }

    public static String getToday() {
        return formatNow(DATE);
    }

    public static String getTodayDate() {
        return formatNow(DATE);
    }

    /**
     * The date the given number of days before today; 0 gives today.
     */
    public static String getDateBefore(int days) {
        return format(offset(Calendar.DATE, -days), DATE);
    }

    /**
     * Month and day only, e.g. "03.07". It holds no "-", so a "begin - end" label built from two of
     * them splits cleanly on "-".
     */
    public static String getTodayShort() {
        return formatNow(SHORT_DATE);
    }

    public static String getShortDateBefore(int days) {
        return format(offset(Calendar.DATE, -days), SHORT_DATE);
    }

    /**
     * Whole days from the first "yyyy-MM-dd" date to the second, negative when the second is
     * earlier. Text that does not parse gives 0.
     */
    public static long getDaysBetween(String from, String to) {
        SimpleDateFormat format = new SimpleDateFormat(DATE, Locale.US);
        try {
            return (format.parse(to).getTime() - format.parse(from).getTime()) / DAY_MILLIS;
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * True when now lies between the two "yyyy-MM-dd HH:mm:ss" times, both ends included.
     */
    public static boolean isNowInRange(String start, String end) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(DATE_TIME, Locale.US);
        long now = System.currentTimeMillis();
        return now >= format.parse(start).getTime() && now <= format.parse(end).getTime();
    }
}

package com.welvilin.food.app.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. Times exchanged with the server and the local database are Unix times in whole
 * seconds (for example Order.create_at "1700000000"); the query bounds below are such seconds as
 * strings, in the device's time zone. Ranges are half open: a day runs from its midnight to the
 * next midnight, a week from Monday 00:00 to the next Monday 00:00, a month from the 1st 00:00 to
 * the next month's 1st 00:00. The *Str variants give the first and the last day of the same
 * ranges as "yyyy-MM-dd" for display.
 */
public class DateFormatUtil {

    private static final String PATTERN_DATE = "yyyy-MM-dd";
    private static final String PATTERN_TIME = "yyyy-MM-dd HH:mm";
    private static final String PATTERN_NOW = "MM-dd HH:mm";
    private static final String PATTERN_MONTH_DAY = "M月d日";
    private static final String PATTERN_PIC = "yyyyMMddHHmmssSSS";

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    private static String seconds(Calendar calendar) {
        return String.valueOf(calendar.getTimeInMillis() / 1000);
    }

    /**
     * Today's local midnight moved by dayOffset days.
     */
    private static Calendar dayStart(int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        return calendar;
    }

    /**
     * Midnight of this week's Monday.
     */
    private static Calendar weekStart() {
        Calendar calendar = dayStart(0);
        // MONDAY (2) gives 0 days back, SUNDAY (1) gives 6.
        int back = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        calendar.add(Calendar.DAY_OF_MONTH, -back);
        return calendar;
    }

    /**
     * Midnight of this month's first day.
     */
    private static Calendar monthStart() {
        Calendar calendar = dayStart(0);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar;
    }

    /**
     * Date and time of a Unix time in seconds, e.g. "2024-05-12 09:30".
     */
    public static String getTime(long seconds) {
        return format(PATTERN_TIME, new Date(seconds * 1000));
    }

    /**
     * Month and day of a Unix time in seconds, e.g. "5月12日".
     */
    public static String getMonthDay(long seconds) {
        return format(PATTERN_MONTH_DAY, new Date(seconds * 1000));
    }

    /**
     * Local midnight dayOffset days from today, in Unix seconds: 0 today, 1 tomorrow, -1
     * yesterday.
     */
    public static String getDayStart(int dayOffset) {
        return seconds(dayStart(dayOffset));
    }

    public static String getWeekDayStart() {
        return seconds(weekStart());
    }

    /**
     * The next Monday's midnight, the exclusive end of this week.
     */
    public static String getWeekDayEnd() {
        Calendar calendar = weekStart();
        calendar.add(Calendar.DAY_OF_MONTH, 7);
        return seconds(calendar);
    }

    public static String getMonthStart() {
        return seconds(monthStart());
    }

    /**
     * The next month's first midnight, the exclusive end of this month.
     */
    public static String getMonthEnd() {
        Calendar calendar = monthStart();
        calendar.add(Calendar.MONTH, 1);
        return seconds(calendar);
    }

    /**
     * Today as "yyyy-MM-dd".
     */
    public static String getNowDate() {
        return format(PATTERN_DATE, new Date());
    }

    public static String getDayStartStr(int dayOffset) {
        return format(PATTERN_DATE, dayStart(dayOffset).getTime());
    }

    public static String getWeekDayStartStr() {
        return format(PATTERN_DATE, weekStart().getTime());
    }

    /**
     * This week's Sunday.
     */
    public static String getWeekDayEndStr() {
        Calendar calendar = weekStart();
        calendar.add(Calendar.DAY_OF_MONTH, 6);
        return format(PATTERN_DATE, calendar.getTime());
    }

    public static String getMonthStartStr() {
        return format(PATTERN_DATE, monthStart().getTime());
    }

    /**
     * This month's last day.
     */
    public static String getMonthEndStr() {
        Calendar calendar = monthStart();
        calendar.add(Calendar.MONTH, 1);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return format(PATTERN_DATE, calendar.getTime());
    }

    /**
     * The current time for a "last refreshed" label, e.g. "05-12 09:30".
     */
    public static String getNowTime() {
        return format(PATTERN_NOW, new Date());
    }

    /**
     * A timestamp for picture file names, e.g. "20240512093015123".
     */
    public static String getPicTimeStr() {
        return format(PATTERN_PIC, new Date());
    }
}

/*
 * Parses and formats dates and times through shared static SimpleDateFormat instances, which use
 * the default locale and time zone. It also compares instants against the current Calendar time to
 * produce "today", "same year" and relative-age answers. The string helpers accept and return text
 * only in the exact patterns of these formatters.
 */
package com.lornedex.yanglao.publics.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtils {
    /**
     * Pattern "yyyy-MM-dd HH:mm". It is public so callers can use it directly.
     */
    public static final SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public static final SimpleDateFormat chineseMinuteFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat secondFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat chineseSecondFormat = new SimpleDateFormat("yyyy年MM月dd号 HH:mm:ss");
    private static SimpleDateFormat monthDayFormat = new SimpleDateFormat("MMMdd日");

    private static SimpleDateFormat monthDayTimeFormat = new SimpleDateFormat("MM-dd HH:mm");
    private static SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
    private static SimpleDateFormat monthFormat = new SimpleDateFormat("MM月");
    private static SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEE");
    private static SimpleDateFormat pmWeekdayFormat = new SimpleDateFormat("下EEE");

    private static SimpleDateFormat amWeekdayFormat = new SimpleDateFormat("上EEE");
    private static SimpleDateFormat weekdayTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm E");

    private static SimpleDateFormat dotWeekTimeFormat = new SimpleDateFormat("MM.dd E HH:mm:ss");

    /**
     * Input must match "yyyy-MM-dd HH:mm:ss". Text that does not parse raises ParseException to
     * the caller.
     */
    public static long parseToMillis(String time) throws ParseException {
        return secondFormat.parse(time).getTime();
    }


    public static String formatDate(long millisSeconds) {
        return dateFormat.format(millisSeconds);
    }

    public static String formatDateTime(long millisSeconds) {
        return secondFormat.format(millisSeconds);
    }

    /**
     * This is a plain string comparison against today's "yyyy-MM-dd" text, so the argument must
     * use exactly that pattern, with zero-padded month and day.
     */
    public static boolean isToday(String yesDayDate) {
        final Calendar calendar = Calendar.getInstance();
        String today = dateFormat.format(calendar.getTimeInMillis());
        return today.equals(yesDayDate);
    }

    public static String formatChineseDateTime(long millisSeconds) {
        return chineseSecondFormat.format(millisSeconds);
    }

    public static String formatMonthDayTime(long millisSeconds) {
        return monthDayTimeFormat.format(millisSeconds);
    }

    /**
     * The age is truncated to whole minutes and then bucketed, with months counted as 30 days and
     * years as 360 days. For example, 150 minutes is at least 60 and under 1440, so 150/60 = 2
     * gives "2小时前". Anything under a minute, including a time up to a minute in the future,
     * truncates to 0 and gives "刚刚".
     */
    public static String formatRelativeTime(long millis) {
        final Calendar calendar = Calendar.getInstance();
        long currentTimeMillis = calendar.getTimeInMillis();
        long delta = currentTimeMillis - millis;
        String result;
        delta = delta / 1000 / 60;
        if (delta < 60) {
            result = (delta == 0 ? "刚刚" : delta + "分钟前");
        } else if (delta < 24 * 60) {
            delta /= 60;
            result = (delta + "小时前");
        } else if (delta < 30 * 24 * 60) {
            delta /= 24 * 60;
            result = (delta + "天前");
        } else if (delta < 12 * 30 * 24 * 60) {
            delta /= 30 * 24 * 60;
            result = (delta + "个月前");
        } else {
            delta /= 12 * 30 * 24 * 60;
            result = (delta + "年前");
        }
        return result;
    }

    /**
     * The current year is read before setTimeInMillis overwrites the same calendar with the given
     * instant.
     */
    public static boolean isSameYear(long time) {
        final Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(time);
        return currentYear == calendar.get(Calendar.YEAR);
    }
}

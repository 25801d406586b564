package com.zenrilin.qhny.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date strings for the query ranges and the duration texts shown in lists. Dates are
 * "yyyy-MM-dd", date-times "yyyy-MM-dd HH:mm:ss", in the device's time zone. Durations are given
 * in seconds.
 */
public class DateUtil {

    private static final String DATE = "yyyy-MM-dd";
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    private static String format(Calendar c, String pattern) {
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    /**
     * Today at 00:00, moved by the given number of days.
     */
    private static Calendar dayStart(int days) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, days);
        return c;
    }

    public static String getCurrentDate() {
        return format(Calendar.getInstance(), DATE);
    }

    public static int getCurrentDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    public static String getCurrentTime() {
        return format(Calendar.getInstance(), DATE_TIME);
    }

    /**
     * Yesterday as yyyy-MM-dd.
     */
    public static String getLastDayOfDate() {
        return format(dayStart(-1), DATE);
    }

    /**
     * Yesterday at 00:00:00.
     */
    public static String getLastDay() {
        return format(dayStart(-1), DATE_TIME);
    }

    /**
     * Tomorrow at 00:00:00, so that with getLastDay the range covers yesterday and today.
     */
    public static String getAfterDay() {
        return format(dayStart(1), DATE_TIME);
    }

    /**
     * The 26th of this month (the statistics month runs from the 26th).
     */
    public static String getCurrentMonthDate() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 26);
        return format(c, DATE);
    }

    /**
     * The 26th of last month; January gives December 26th of the year before.
     */
    public static String getLastMonthDate() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 26);
        c.add(Calendar.MONTH, -1);
        return format(c, DATE);
    }

    /**
     * The given date moved by months (-1 is one month earlier), as yyyy-MM-dd. A day missing in
     * the target month becomes its last day, so March 31st minus one month is February 28th/29th.
     */
    public static String getMonthAgo(Date date, int months) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.MONTH, months);
        return format(c, DATE);
    }

    /**
     * One month before today, as yyyy-MM-dd.
     */
    public static String getDateMonthAgo() {
        return getMonthAgo(new Date(), -1);
    }

    /**
     * One month before now, as yyyy-MM-dd HH:mm:ss.
     */
    public static String getOneMonthAgo() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -1);
        return format(c, DATE_TIME);
    }

    /**
     * The first of this month at 00:00:00.
     */
    public static String getTimeOfMonthStartString() {
        Calendar c = dayStart(0);
        c.set(Calendar.DAY_OF_MONTH, 1);
        return format(c, DATE_TIME);
    }

    public static String getTimeOfYearStart() {
        return Calendar.getInstance().get(Calendar.YEAR) + "-01-01";
    }

    public static String getTimeOfYearEnd() {
        return Calendar.getInstance().get(Calendar.YEAR) + "-12-31";
    }

    /**
     * Monday [0] to Sunday [1] of the week before this one, as yyyy-MM-dd.
     */
    public static String[] getLastWeekRange() {
        Calendar c = dayStart(0);
        // days since Monday: Monday 0 .. Sunday 6
        int sinceMonday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        c.add(Calendar.DATE, -sinceMonday - 7);
        String begin = format(c, DATE);
        c.add(Calendar.DATE, 6);
        return new String[]{begin, format(c, DATE)};
    }

    public static String getStringDate(Date date) {
        return getStringDate(date, DATE_TIME);
    }

    public static String getStringDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Server time text to epoch milliseconds. Takes yyyy-MM-dd HH:mm:ss, yyyy-MM-dd HH:mm or
     * yyyy-MM-dd; empty or other text gives 0.
     */
    public static long getStringToDate(String time) {
        if (time == null) {
            return 0;
        }
        String[] patterns = {DATE_TIME, "yyyy-MM-dd HH:mm", DATE};
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern).parse(time).getTime();
            } catch (ParseException e) {
                // try the next, shorter pattern
            }
        }
        return 0;
    }

    /**
     * Like getStringToDate, but in seconds, the unit getTimeDistance takes.
     */
    public static long getStringToDate2(String time) {
        return getStringToDate(time) / 1000;
    }

    /**
     * True when end is later than start, i.e. the pair is in the wrong order for a
     * start-before-end check.
     */
    public static boolean EndLgStart(String start, String end) {
        return getStringToDate(end) > getStringToDate(start);
    }

    public static String formatTimeHasSeconds(long seconds) {
        return stamp2date(seconds * 1000);
    }

    public static String stamp2date(long millis) {
        return new SimpleDateFormat(DATE_TIME).format(new Date(millis));
    }

    /**
     * Seconds as "x天x时x分x秒", leading zero parts left out ("5分3秒", "0秒").
     */
    public static String longToTime(long seconds) {
        return duration(seconds, true, true);
    }

    /**
     * Seconds as "x时x分x秒" with the hours not split into days ("27时0分5秒").
     */
    public static String longToTime2(long seconds) {
        return duration(seconds, false, true);
    }

    /**
     * Seconds as "x天x时x分", to the whole minute ("1天0时1分", "0分").
     */
    public static String longToTime3(long seconds) {
        return duration(seconds, true, false);
    }

    /**
     * Seconds as "x天x时x分x秒", like longToTime.
     */
    public static String getTimeDistance(long seconds) {
        return duration(seconds, true, true);
    }

    /**
     * Seconds as whole days, "x天".
     */
    public static String getAdjustTime(long seconds) {
        return seconds / 86400 + "天";
    }

    private static String duration(long seconds, boolean withDays, boolean withSeconds) {
        long[] parts = {withDays ? seconds / 86400 : 0,
                (withDays ? seconds % 86400 : seconds) / 3600,
                seconds % 3600 / 60,
                seconds % 60};
        String[] units = {"天", "时", "分", "秒"};
        int last = withSeconds ? 3 : 2;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= last; i++) {
            if (sb.length() > 0 || parts[i] != 0 || i == last) {
                sb.append(parts[i]).append(units[i]);
            }
        }
        return sb.toString();
    }
}

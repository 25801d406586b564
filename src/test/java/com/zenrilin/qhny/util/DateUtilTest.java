/*
 * JUnit tests that compare DateUtil's strings and numbers with values built from java.time.
 * Clock-dependent results are checked against today; fixed cases use the deprecated java.util.Date
 * constructors, which count years from 1900 and months from 0 in the default time zone.
 */
package com.zenrilin.qhny.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;

import org.junit.Test;

/**
 * The query ranges and texts the screens rely on, each checked against java.time.
 */
public class DateUtilTest {

    /**
     * JUnit makes a fresh instance for each test method, so today is read as each test starts.
     */
    private final LocalDate today = LocalDate.now();

    @Test
    public void lastWeekRangeIsMondayToSundayOfThePreviousWeek() {
        // previousOrSame(MONDAY) gives this week's Monday, or today on a Monday; on a Wednesday
        // the range starts nine days back and ends six days later, on Sunday.
        LocalDate monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).minusWeeks(1);
        assertArrayEquals(new String[]{monday.toString(), monday.plusDays(6).toString()},
                DateUtil.getLastWeekRange());
    }

    @Test
    public void monthAndYearBoundaries() {
        assertEquals(today.withDayOfMonth(1) + " 00:00:00", DateUtil.getTimeOfMonthStartString());
        assertEquals(today.getYear() + "-01-01", DateUtil.getTimeOfYearStart());
        assertEquals(today.getYear() + "-12-31", DateUtil.getTimeOfYearEnd());
        // the statistics month starts on the 26th
        assertEquals(today.withDayOfMonth(26).toString(), DateUtil.getCurrentMonthDate());
        // Every month has a 26th, so withDayOfMonth(26) never throws after minusMonths(1).
        assertEquals(today.minusMonths(1).withDayOfMonth(26).toString(), DateUtil.getLastMonthDate());
    }

    @Test
    public void monthsAgoKeepTheDayOrClampToMonthEnd() {
        // Year 124 means 2024 and month index 2 means March, so one month before the 31st clamps
        // to February's last day, the 29th in a leap year.
        assertEquals("2024-02-29", DateUtil.getMonthAgo(new Date(124, 2, 31), -1));
        assertEquals("2023-12-15", DateUtil.getMonthAgo(new Date(124, 0, 15), -1));
        assertEquals(today.minusMonths(1).toString(), DateUtil.getDateMonthAgo());
        assertTrue(DateUtil.getOneMonthAgo().startsWith(today.minusMonths(1) + " "));
    }

    @Test
    public void daysAroundToday() {
        assertEquals(today.toString(), DateUtil.getCurrentDate());
        assertEquals(today.getDayOfMonth(), DateUtil.getCurrentDay());
        assertTrue(DateUtil.getCurrentTime().matches(today + " \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(today.minusDays(1).toString(), DateUtil.getLastDayOfDate());
        assertEquals(today.minusDays(1) + " 00:00:00", DateUtil.getLastDay());
        assertEquals(today.plusDays(1) + " 00:00:00", DateUtil.getAfterDay());
    }

    @Test
    public void durationsFromSeconds() {
        assertEquals("0秒", DateUtil.longToTime(0));
        assertEquals("5分3秒", DateUtil.longToTime(303));
        assertEquals("1天1时1分1秒", DateUtil.longToTime(90061));
        assertEquals("1天0时0分0秒", DateUtil.getTimeDistance(86400));
        // longToTime2 keeps days in the hour count: 97205 = 27 × 3600 + 5.
        assertEquals("27时0分5秒", DateUtil.longToTime2(97205));
        // longToTime3 drops seconds: 86465 = 86400 + 60 + 5 shows none, and 59 seconds gives 0分.
        assertEquals("1天0时1分", DateUtil.longToTime3(86465));
        assertEquals("0分", DateUtil.longToTime3(59));
        // Ten days plus 3599 seconds, just under an hour, still gives 10天 here.
        assertEquals("10天", DateUtil.getAdjustTime(864000 + 3599));
    }

    @Test
    public void formatAndParseRoundTrip() {
        long ms = new Date(124, 4, 6, 7, 8, 9).getTime();
        String text = DateUtil.getStringDate(new Date(ms));
        assertEquals("2024-05-06 07:08:09", text);
        assertEquals(text, DateUtil.stamp2date(ms));
        // formatTimeHasSeconds takes seconds; ms / 1000 is exact because the constructor sets no
        // milliseconds.
        assertEquals(text, DateUtil.formatTimeHasSeconds(ms / 1000));
        assertEquals(ms, DateUtil.getStringToDate(text));
        assertEquals(ms / 1000, DateUtil.getStringToDate2(text));
        assertEquals(new Date(124, 4, 6).getTime(), DateUtil.getStringToDate("2024-05-06"));
        assertEquals("2024-05-06", DateUtil.getStringDate(new Date(ms), "yyyy-MM-dd"));
        // Empty text gives 0 rather than an exception.
        assertEquals(0, DateUtil.getStringToDate(""));
    }

    @Test
    public void endLgStartIsTrueOnlyWhenTheSecondIsLater() {
        assertTrue(DateUtil.EndLgStart("2024-05-06 07:08:09", "2024-05-06 07:08:10"));
        assertFalse(DateUtil.EndLgStart("2024-05-06 07:08:10", "2024-05-06 07:08:09"));
        // Equal times give false: the second must be strictly later.
        assertFalse(DateUtil.EndLgStart("2024-05-06 07:08:09", "2024-05-06 07:08:09"));
    }
}

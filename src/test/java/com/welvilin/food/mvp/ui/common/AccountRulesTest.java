/*
 * Checks three helpers: version comparison against this build, mobile number validation, and local
 * day, week and month bounds.
 */
package com.welvilin.food.mvp.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welvilin.food.app.utils.DateFormatUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;

/** The rules the account jobs rest on; this build is version 1.0.0. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Test
    public void compareVersionComparesPartByPartAsNumbers() {
        // The comparison goes part by part, as numbers. "1.0.10" is newer because 10 > 0 in the
        // third part, and "0.10.0" is older because 0 < 1 in the first. Missing parts count as 0,
        // so "1.0" equals, and empty or null input yields 0.
        assertEquals(1, CommonUtil.compareVersion("1.0.1"));
        assertEquals(1, CommonUtil.compareVersion("1.0.10"));
        assertEquals(1, CommonUtil.compareVersion("2"));
        assertEquals(0, CommonUtil.compareVersion("1.0.0"));
        assertEquals(0, CommonUtil.compareVersion("1.0"));
        assertEquals(0, CommonUtil.compareVersion(""));
        assertEquals(0, CommonUtil.compareVersion(null));
        assertEquals(-1, CommonUtil.compareVersion("0.10.0"));
    }

    @Test
    public void isMobileNOTakesElevenDigitsFrom13To19() {
        // Valid numbers are exactly 11 digits, starting with 1 and a second digit from 3 to 9. Ten
        // or twelve digits, a letter, or a second digit of 2 fail, and null gives false.
        assertTrue(CommonUtil.isMobileNO("13800000001"));
        assertTrue(CommonUtil.isMobileNO("19900000001"));
        assertFalse(CommonUtil.isMobileNO("12800000001"));
        assertFalse(CommonUtil.isMobileNO("1380000000"));
        assertFalse(CommonUtil.isMobileNO("138000000012"));
        assertFalse(CommonUtil.isMobileNO("1380000000a"));
        assertFalse(CommonUtil.isMobileNO(null));
    }

    @Test
    public void dayWeekAndMonthBoundsAreLocalMidnights() {
        LocalDate today = LocalDate.now();
        LocalDate monday = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        LocalDate first = today.withDayOfMonth(1);
        // Numeric bounds are local-midnight epoch seconds as strings. getDayStart takes a day
        // offset, the week runs Monday to the next Monday, and the month runs from the 1st to the
        // next month's 1st, each end exclusive.
        assertEquals(seconds(today), DateFormatUtil.getDayStart(0));
        assertEquals(seconds(today.plusDays(1)), DateFormatUtil.getDayStart(1));
        assertEquals(seconds(today.minusDays(1)), DateFormatUtil.getDayStart(-1));
        assertEquals(seconds(monday), DateFormatUtil.getWeekDayStart());
        assertEquals(seconds(monday.plusDays(7)), DateFormatUtil.getWeekDayEnd());
        assertEquals(seconds(first), DateFormatUtil.getMonthStart());
        assertEquals(seconds(first.plusMonths(1)), DateFormatUtil.getMonthEnd());
        // The Str variants give ISO dates, and the end ones name the inclusive last day: Sunday,
        // and the month's last day.
        assertEquals(today.minusDays(2).toString(), DateFormatUtil.getDayStartStr(-2));
        assertEquals(monday.plusDays(6).toString(), DateFormatUtil.getWeekDayEndStr());
        assertEquals(first.plusMonths(1).minusDays(1).toString(), DateFormatUtil.getMonthEndStr());
    }

    /**
     * Local midnight of the day in the default zone, as epoch seconds in decimal.
     */
    private static String seconds(LocalDate day) {
        return String.valueOf(day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
    }
}

/*
 * Tests the date helpers: DateTimeKeeper's relative and readable forms and its differences between
 * dates, and DatetimeHelper's guide times. Relative times are built from the current clock so that
 * each case sits well inside one band. Fixed dates are made in UTC so that results don't depend on
 * the machine's time zone.
 */
package com.belronix.datetime;

import static org.junit.Assert.*;

import com.obrolix.singapore.datetime.DatetimeHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;

public class DateTimeTest {

    private static final long MINUTE = 60 * 1000L;

    /** A WordPress GMT date this many minutes ago. */
    private static String ago(long minutes) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(System.currentTimeMillis() - minutes * MINUTE);
    }

    private static Calendar utc(int year, int month, int day, int hour, int minute) {
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // clear zeroes the seconds and milliseconds, so each built instant is exact to the minute.
        cal.clear();
        cal.set(year, month, day, hour, minute);
        return cal;
    }

    @Test
    public void humanTimeBands() {
        assertEquals("A moment ago", DateTimeKeeper.getHumanTime(ago(0)));
        assertEquals("1 minute ago", DateTimeKeeper.getHumanTime(ago(1)));
        // A full hour still reads in minutes, while three hours switches to the hour form.
        assertEquals("60 minutes ago", DateTimeKeeper.getHumanTime(ago(60)));
        assertEquals("3 hours ago", DateTimeKeeper.getHumanTime(ago(3 * 60)));
        // The five extra minutes keep the case clear of the two-day boundary if the clock ticks
        // during the call.
        assertEquals("2 days ago", DateTimeKeeper.getHumanTime(ago(2 * 24 * 60 + 5)));
        // 20000 minutes is just under two weeks (20160), and the week count is rounded down to 1.
        assertEquals("1 week ago", DateTimeKeeper.getHumanTime(ago(20000)));
        // A date five weeks old falls back to the full readable date.
        String old = ago(5 * DateTimeKeeper.MIN_IN_WEEK);
        assertEquals(DateTimeKeeper.genReadableDate(DateTimeKeeper.getCalFromWPDate(old)), DateTimeKeeper.getHumanTime(old));
        // Text that won't parse is returned unchanged.
        assertEquals("not a date", DateTimeKeeper.getHumanTime("not a date"));
    }

    @Test
    public void readableTimesDatesAndDiffs() throws Exception {
        Calendar noon = utc(2026, Calendar.MARCH, 5, 12, 5);
        noon.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Hours and minutes are spaced around the colon, and the 24-hour form keeps a trailing
        // space where AM or PM would go.
        assertEquals("12 : 05 PM", DateTimeKeeper.genReadableTime(noon, DateTimeKeeper.FORMAT_AM_PM));
        assertEquals("12 : 05 ", DateTimeKeeper.genReadableTime(noon, DateTimeKeeper.FORMAT_24_HOURS));
        assertEquals("March 5, 2026", DateTimeKeeper.genReadableDate(noon));

        Calendar later = utc(2026, Calendar.MARCH, 7, 11, 5);
        // March 5 12:05 to March 7 11:05 is 47 hours, which counts as one whole day.
        assertEquals(1, DateTimeKeeper.findDayDiff(noon, later));
        // The signed difference is the first date minus the second, so 12:05 against 12:06 gives
        // -1.
        assertEquals(-1, DateTimeKeeper.findMinSignedDiff(noon, utc(2026, Calendar.MARCH, 5, 12, 6)));
        // March 5 to April 4 is 30 days, returned in milliseconds.
        assertEquals(30 * 24 * 60 * MINUTE, DateTimeKeeper.findDiff(noon, utc(2026, Calendar.APRIL, 4, 12, 5)));
        Calendar twoDaysAgo = Calendar.getInstance();
        twoDaysAgo.add(Calendar.HOUR, -49);
        SimpleDateFormat zulu = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        zulu.setTimeZone(TimeZone.getTimeZone("UTC"));
        // 49 hours back gives 2 days (49/24 rounded down) and 2940 minutes, whether the text is
        // Z-suffixed, ISO8601 output or formatDateTime output.
        assertEquals(2, DateTimeKeeper.findDayDiff(zulu.format(twoDaysAgo.getTime())));
        assertEquals(49 * 60, DateTimeKeeper.findMinDiff(ISO8601.fromCalendar(twoDaysAgo)));
        assertEquals(2, DateTimeKeeper.findDayDiff(DateTimeKeeper.formatDateTime(twoDaysAgo.getTime())));
        // Allows one minute of drift in case the clock passes a minute boundary during the call.
        assertTrue(DateTimeKeeper.findMinDiff(DateTimeKeeper.getDateTimeNow()) <= 1);
        try {
            // A date with no time part must fail with IllegalStateException.
            DateTimeKeeper.findDayDiff("2026-03-05");
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void guideTimesReadInSingaporeTime() {
        // Guide times display in Singapore time, UTC+8: 05:05 UTC reads 1:05PM, 04:00 reads
        // 12:00PM, and 16:30 reads 12:30AM on the next day.
        assertEquals("1:05PM", DatetimeHelper.getReadableTime(ISO8601.fromCalendar(utc(2030, 0, 1, 5, 5))));
        assertEquals("12:00PM", DatetimeHelper.getReadableTime(ISO8601.fromCalendar(utc(2030, 0, 1, 4, 0))));
        assertEquals("12:30AM", DatetimeHelper.getReadableTime(ISO8601.fromCalendar(utc(2030, 0, 1, 16, 30))));
        // Input that can't be parsed yields the placeholder x_x, while getCalendar returns null
        // instead.
        assertEquals("x_x", DatetimeHelper.getReadableTime("5 past one"));
        // getCalendar also accepts the Z-suffixed form with milliseconds.
        assertEquals(utc(2030, 0, 1, 5, 5).getTimeInMillis(),
                DatetimeHelper.getCalendar("2030-01-01T05:05:00.000Z").getTimeInMillis());
        assertNull(DatetimeHelper.getCalendar("soon"));
    }
}

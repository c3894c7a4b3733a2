/*
 * Converts between Calendar and ISO 8601 text by moving the colon in the UTC offset, because
 * SimpleDateFormat's Z pattern writes and reads offsets such as +0000 without one.
 */
package com.belronix.datetime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * ISO 8601 text such as "2026-12-16T05:05:00+00:00", with a colon in the offset.
 */
public class ISO8601 {

	private static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

	/**
	 * The calendar's instant in the default time zone.
	 */
	public static String fromCalendar(final Calendar calendar) {
		Date date = calendar.getTime();
		String formatted = new SimpleDateFormat(FORMAT).format(date);
		// The 19-character date-time is followed by a five-character offset, so index 22 splits
		// the offset: 2026-12-16T05:05:00+0000 becomes 2026-12-16T05:05:00+00:00.
		return formatted.substring(0, 22) + ":" + formatted.substring(22);
	}

	/**
	 * Reads the form fromCalendar writes, or one that ends in Z, or DateTimeKeeper's
	 * "yyyy-MM-dd HH:mm" in the default time zone.
	 */
	public static Calendar toCalendar(final String iso8601string) throws ParseException {
		Calendar calendar = GregorianCalendar.getInstance();
		if (iso8601string.indexOf('T') < 0) {
			calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(iso8601string));
			return calendar;
		}
		String s = iso8601string.replace("Z", "+00:00");
		try {
			// Drops the character at index 22, the offset's colon, turning +00:00 back into +0000;
			// text shorter than 23 characters ends as a ParseException instead.
			s = s.substring(0, 22) + s.substring(23);
		} catch (IndexOutOfBoundsException e) {
			throw new ParseException("Invalid length", 0);
		}
		calendar.setTime(new SimpleDateFormat(FORMAT).parse(s));
		return calendar;
	}
}

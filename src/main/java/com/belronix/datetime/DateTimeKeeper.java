package com.belronix.datetime;

import com.belronix.generic.Assert;
import com.belronix.generic.Grammar;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Assist in date time related functions
 *
 */
public class DateTimeKeeper {

	/**
	 * Log tag taken from the class name, so it follows renames.
	 */
	public final static String TAG = DateTimeKeeper.class.getSimpleName();
	
	public static final int MIN_IN_HOUR = 60;
	public static final int MIN_IN_DAY = 24 * MIN_IN_HOUR; 
	public static final int MIN_IN_WEEK = 7 * MIN_IN_DAY;
	/**
	 * A "month" here is four weeks, 4 * 7 * 24 * 60 = 40,320 minutes, not a calendar month.
	 */
	public static final int MIN_IN_MONTH = 4 * MIN_IN_WEEK;
	
	/** For generating readble date*/
	public static final int FORMAT_AM_PM = 0;
	/**
	 * Only compared with FORMAT_AM_PM in genReadableTime, so the values just need to differ.
	 */
	public static final int FORMAT_24_HOURS = 10;
	
	private static final String AM = "AM";
	private static final String PM = "PM";
		
	/**
	 * Formats the current time in the default time zone, e.g. "09:05".
	 */
	public static String getHM() {
		Date today = getTodaysDate();
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		return dateFormat.format(today);
	}

	/**
	 * @return Date object with current date time in it
	 */
	public static Date getTodaysDate() {
		Calendar todayCal = GregorianCalendar.getInstance();
		Date today = todayCal.getTime();
		return today;
	}

	/**
	 * @return current date time in YYYY-MM-DD format
	 */
	public static String getTodaysDateStr() {
		// Date only, in the default time zone, e.g. "2012-07-24".
		return formatDate(getTodaysDate());
	}

	/**
	 * @return current date time in YYYY-MM-DD HH:mm format
	 */
	public static String getDateTimeNow() {
		return formatDateTime(getTodaysDate());
	}
	
	/**
	 * @return Date object with date that is one year earlier to current date
	 */
	public static Date getLastYearTodaysDate() {
		Calendar todayCal = GregorianCalendar.getInstance();
		// Calendar.add clamps the day, so Feb 29 becomes Feb 28 of the previous year.
		todayCal.add(Calendar.YEAR, -1);
		Date lastYearToday = todayCal.getTime();
		return lastYearToday;
	}

	/**
	 * @return One year earlier to current date in YYYY-MM-DD format
	 */
	public static String getLastYearTodaysDateStr() {
		return formatDate(getLastYearTodaysDate());
	}


	/**
	 * @param readableDate
	 * @return String version of a date in YYYY-MM-DD format
	 */
	public static String formatDate(Date readableDate) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return dateFormat.format(readableDate);
	}

	/**
	 * @param readableDate
	 * @return String version of a date in YYYY-MM-DD HH:mm format
	 */
	public static String formatDateTime(Date readableDate) {
		SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm" );
		return dateFormat.format(readableDate);
	}

	/**
	 * Length of duration in days
	 * 
	 * @param olderDateTimeStr Older Date in standard format of YYYY-MM-DD HH:mm
	 * @return Duration in days between older and current date
	 */
	public static int findDayDiff(String olderDateTimeStr) {
		
		Calendar olderDateCal = null;
		try {
			olderDateCal = ISO8601.toCalendar(olderDateTimeStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// A parse failure is only printed, so the assertion is what stops a null calendar reaching
		// the day count.
		Assert.isTrue(olderDateCal != null);
		
		return findDayDiff(olderDateCal);
	}

	/**
	 * @param fromDateCal date after today
	 * @return length of duration in days
	 */
	public static int findDayDiff(Calendar fromDateCal) {
		Calendar todayCal = GregorianCalendar.getInstance();
		return findDayDiff(fromDateCal, todayCal);
	}

	/**
	 * @param fromDateCal
	 * @param toDateCal
	 * @return length of duration in days
	 */
	public static int findDayDiff(Calendar fromDateCal, Calendar toDateCal) {
		Long fromMillis = fromDateCal.getTimeInMillis();
		Long toMillis = toDateCal.getTimeInMillis();
		
		// Absolute difference, so argument order does not matter; 86,400,000 ms per day and the
		// division truncates, e.g. 47 hours gives 1.
		return (int)(Math.abs(toMillis - fromMillis) / (1000*60*60*24));
	}

	/**
		 * Length of duration in minutes
		 * 
		 * @param olderDateTimeStr Older Date in standard format of YYYY-MM-DD HH:mm
		 * @return length of duration in minutes between older and current date
		 */
	public static int findMinDiff(String olderDateTimeStr) {
		Calendar olderDateCal = null;
		try {
			olderDateCal = ISO8601.toCalendar(olderDateTimeStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// A parse failure is only printed, so the assertion is what stops a null calendar reaching
		// the minute count.
		Assert.isTrue(olderDateCal != null);
		
		return findMinDiff(olderDateCal);
	}

	/**
	 * @param fromDateCal date after today
	 * @return length of duration in minutes
	 */
	public static int findMinDiff(Calendar fromDateCal) {
		Calendar todayCal = GregorianCalendar.getInstance();
		return findMinDiff(fromDateCal, todayCal);
	}

	/**
	 * @param fromDateCal
	 * @param toDateCal
	 * @return length of duration in minutes
	 */
	public static int findMinDiff(Calendar fromDateCal, Calendar toDateCal) {
		Long fromMillis = fromDateCal.getTimeInMillis();
		Long toMillis = toDateCal.getTimeInMillis();
		
		// Absolute difference in whole minutes, truncated, e.g. 119 seconds gives 1.
		return (int)(Math.abs(toMillis - fromMillis) / (1000*60));
		
	}
	
	public static int findMinDiff(DateTime dtFuture, DateTime dtPast) {

		Long futureMillis = dtFuture.getMillis();
		Long pastMillis = dtPast.getMillis();
		
		// Argument names do not matter: the absolute value makes the result order-independent.
		return (int)(Math.abs(futureMillis - pastMillis) / (1000 * 60));
	}
	/**
	 * Used to find milis
	 * @param fromDateCal
	 * @param toDateCal
	 * @return length of duration in milis
	 */
	public static long findDiff(Calendar fromDateCal, Calendar toDateCal) {
		Long fromMillis = fromDateCal.getTimeInMillis();
		Long toMillis = toDateCal.getTimeInMillis();
		
		// Absolute difference in milliseconds, kept as long: an int holds only about 24.8 days.
		return Math.abs(toMillis - fromMillis);
	}
	
	/**
	 * @param fromDateCal date after today
	 * @return length of duration in milis
	 */
	public static long findDiff(Calendar fromDateCal) {
		Calendar todayCal =  GregorianCalendar.getInstance();
		return findDiff(fromDateCal, todayCal);
	}

	public static int findMinSignedDiff(Calendar fromDateCal) {
		Calendar todayCal = GregorianCalendar.getInstance();
		return findMinSignedDiff(fromDateCal, todayCal);
	}

	public static int findMinSignedDiff(Calendar from, Calendar to) {
		Long toTimeInMillis = to.getTimeInMillis();
		Long fromTimeInMillis	= from.getTimeInMillis();
		
		// Signed result: positive when from is later than to. Division truncates toward zero, so
		// -90 seconds gives -1.
		return (int)((fromTimeInMillis - toTimeInMillis) / (1000*60));
	}

	public static int findSecSignedDiff(Calendar fromDateCal) {
		Calendar todayCal = GregorianCalendar.getInstance();
		return findSecSignedDiff(fromDateCal, todayCal);
	}

	public static int findSecSignedDiff(Calendar from, Calendar to) {
		Long toTimeInMillis = to.getTimeInMillis();
		Long fromTimeInMillis	= from.getTimeInMillis();
		// Signed seconds, positive when from is later than to; truncates toward zero.
		return (int)((fromTimeInMillis - toTimeInMillis) / (1000));
	}

	/**
	 * Builds "H : MM" plus " AM" or " PM" for FORMAT_AM_PM. Calendar.HOUR runs 0-11, and its 0
	 * prints as 12, e.g. "12 : 05 PM". Any other format value prints no hour at all.
	 */
	public static String genReadableTime(Calendar cal, int format) {
		
		StringBuilder sb = new StringBuilder();
		
		int minute = cal.get(Calendar.MINUTE);
		if(format == FORMAT_AM_PM) {
			int hour = cal.get(Calendar.HOUR);
			sb.append(hour == 0 ? 12 : hour);
		}
		else if(format == FORMAT_24_HOURS) {
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			sb.append(hour);
		}
		
		sb.append(" : ");
		
		// Minutes are zero-padded to two digits, e.g. 5 becomes "05".
		sb.append(String.format("%02d", minute));
		sb.append( " " );
		
		if(format == FORMAT_AM_PM) {
			int am_pm_indicator = cal.get(Calendar.AM_PM);
			
			if( am_pm_indicator == Calendar.AM ) {
				sb.append(AM);
			}
			else {
				sb.append(PM);
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Any value other than Calendar.AM maps to PM.
	 */
	public static String getAmPmString(int AM_PM) {
		if( AM_PM == Calendar.AM ) 
			return AM;
		else
			return PM;
	}
	
	/**
	 * Generate readable date String
	 * @param cal
	 * @return Date in Month Day, Year format
	 */
	public static String genReadableDate(Calendar cal) {
		StringBuilder sb = new StringBuilder();
		
		DateFormatSymbols symbols = new DateFormatSymbols();
		// Month names come from the default locale. Calendar.MONTH is zero-based, so it indexes
		// the array directly.
		String[] monthNames = symbols.getMonths();	// array of monthNames [0 - 11]
		sb.append(monthNames[cal.get(Calendar.MONTH)]);  // Jan is 0
		sb.append(" ");
		sb.append(cal.get(Calendar.DAY_OF_MONTH));
		sb.append(", ");
		sb.append(cal.get(Calendar.YEAR));
		
		return sb.toString();
	}

	/**
	 * WordPress dates are GMT time display! <br/> 
	 * This method converts String dates of such type to its Calendar object representation! <br/>
	 * e.g. 2012-07-24 15:49:23
	 * @param dateTimeGmt
	 * @return Calendar for the given date, or null if it cannot be parsed
	 */
	public static Calendar getCalFromWPDate(String dateTimeGmt) {
		// The input is read as UTC. The returned calendar is in the default zone but holds the
		// same instant.
		TimeZone tzUTC = TimeZone.getTimeZone("UTC");
		Calendar cal = GregorianCalendar.getInstance();
		
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		df.setTimeZone(tzUTC);
			
		Date date = null;
		try {
			date = df.parse(dateTimeGmt);
		}
		catch (ParseException e) {
			e.printStackTrace();
		}
		
		if (date == null) {
			// Callers get null rather than a calendar for the current time when parsing fails.
			cal = null;
		}
		else {
			cal.setTime(date);
		}

		
		return cal;
	}

	/**
	 * Return a human readable time String, for a given GMT date string
	 * For put a timestamp next to an item in a list similar to the way
	 * Facebook does: 42 mins, 4 hours, 3 days, 3 weeks, Jun 3 2012
	 * See implementation for exact rules
	 *
	 * @param effectiveDate of the event
	 * @return Returns a human readable string that represents a time,
	 *  or the given string if it cannot be parsed
	 */
	public static String getHumanTime(String effectiveDate)
	{		
		// Works only in UTC time
		DateTimeZone utcTZ = DateTimeZone.forID("UTC");
		
		// Both instants are compared in UTC, so the minute difference does not depend on the
		// device zone.
		DateTime nowInUtc = new DateTime(utcTZ);
		
		Calendar cThen = getCalFromWPDate(effectiveDate);
		
		DateTime thenDateTime = new DateTime(cThen, utcTZ);
		
		if ( cThen != null )
		{	
			// The difference is absolute, so a time in the future is also reported as "ago".
			int minuteDifference = findMinDiff(nowInUtc, thenDateTime);
						
			String returnString = null;
			
			// Things that happen "now"
			if(  minuteDifference <= 0 )
				returnString = "A moment ago";
			else if (minuteDifference > MIN_IN_MONTH )
				returnString = genReadableDate(cThen);
			else if (minuteDifference > MIN_IN_WEEK) {								
				// Example: 20,000 minutes is more than a week (10,080), so it gives 20,000 /
				// 10,080 = 1 week.
				int weeks = (minuteDifference) / MIN_IN_WEEK;
				returnString = weeks + Grammar.pluralize(" week", weeks) + " ago";
			}
			else if (minuteDifference > MIN_IN_DAY) {
				int days = (minuteDifference) / MIN_IN_DAY;
				returnString = days + Grammar.pluralize(" day", days) + " ago";
			}
			else if (minuteDifference > MIN_IN_HOUR) {
				int hours = (minuteDifference) / MIN_IN_HOUR;
				returnString = hours + Grammar.pluralize(" hour", hours) + " ago";
			}			
			else {
				returnString = minuteDifference + Grammar.pluralize(" minute", minuteDifference) + " ago";
			}
					
			effectiveDate = returnString;
		}
		
		
		// Holds the readable text if parsing worked, otherwise the original input string.
		return effectiveDate;

	}	

}

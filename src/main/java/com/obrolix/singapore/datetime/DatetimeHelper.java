/*
 * Static helpers turn timestamps like 2020-01-01T13:05:00.123Z into GMT+8 clock strings or
 * Calendar objects, and give the current time in GMT+8 or UTC; each builds its own formatter,
 * sharing no state.
 */
package com.obrolix.singapore.datetime;

import com.belronix.datetime.DateTimeKeeper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class DatetimeHelper {
	
	public static Calendar getMalaysiaTimeNow(){
		TimeZone gmt8 = TimeZone.getTimeZone("GMT+8");
		Calendar now = Calendar.getInstance(gmt8);
		return now;
	}
	
	public static String getReadableTime(String iso8601Time){
		Calendar cal = null;
		try{
			// Strips a fraction plus Z such as .123Z; this pattern has no zone field, so the text
			// is read in the JVM default zone.
			iso8601Time = iso8601Time.replaceAll("\\.\\d*Z", "");
			
			TimeZone gmtMalaysia = TimeZone.getTimeZone("GMT+8");
			Calendar c = GregorianCalendar.getInstance(gmtMalaysia);
		    
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		    		    		    
		    Date date = df.parse(iso8601Time);
		    c.setTime(date);
		    
		    cal = c;
		} catch(ParseException e){
			e.printStackTrace();
		}
		
		// Returned when parsing failed.
		String readableTime = "x_x";
		if(cal != null){
			StringBuilder sb = new StringBuilder();
			// HOUR runs 0 to 11 and is read in GMT+8, the calendar's zone.
			int hour = cal.get(Calendar.HOUR);
			String amPm = DateTimeKeeper.getAmPmString(cal.get(Calendar.AM_PM));
			
			// By default, HOUR is 0 for 12PM and 12AM. Hence, we use 12 instead of 0
			if(hour == 0){
				sb.append("12");
			} else{
				sb.append(hour);
			}
			
			int min = cal.get(Calendar.MINUTE);
			sb.append(":");
			// always output minutes with two digits
			if(min > 0){
				if(min < 10){
					sb.append("0");
				}
				sb.append(min);
			} else{
				sb.append("00");
			}
			sb.append(amPm);
			
			readableTime = sb.toString();
		}		
		return readableTime;
	}
	
	public static Calendar getCalendar(String iso8601Time){
		TimeZone tz = TimeZone.getTimeZone("UTC");
		Calendar c = GregorianCalendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		// Here the stripped text is read as UTC; the returned calendar keeps the default zone but
		// holds that instant.
		df.setTimeZone(tz);
		
		iso8601Time = iso8601Time.replaceAll("\\.\\d*Z", "");
	    
	    Date date = null;
		try {
			date = df.parse(iso8601Time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	    
	    // A parse failure yields null, not the current time.
	    if(date == null){
	    	c = null;
	    } else{
	    	c.setTime(date);
	    }
		return c;
	}
	
	public static DateTime getUTCCalendarNow(){
		return new DateTime(DateTimeZone.UTC);
	}
}

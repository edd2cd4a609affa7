/*
 * Parses date strings against a fixed list of patterns and computes differences in seconds, whole
 * days and milliseconds. String inputs go through getDate, which tries each pattern in order and
 * falls back to the current time, before the Date overload subtracts them.
 */
package com.ec.rpc.util;

import com.ec.rpc.core.log.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {
	
	
	/**
	 * Order matters, because getDate and getCurrentGMTDate both use the first pattern that parses.
	 */
	private static final String SUPPORTED_FORMAT[] = { "EEE, dd MMM yyyy HH:mm:ss", 
												       "yyyy-MM-dd'T'HH:mm:ss'Z'", 
												       "yyyy-MM-dd'T'HH:mm:ss" };
	
	
	public static long dateDifference(String date_before, String date_after){
		Logger.log("Date before (" + date_before+ " , " + date_after +  ")");
		
		Date before = getDate(date_before);
		Date after = getDate(date_after);        
		
		Logger.log("Date after(" + before+ " , " + after+  ")");
		
		return dateDifference(before, after);
	}
	
	/**
	 * @param bDate date before
	 * @param aDate date after
	 * @return difference in seconds
	 */
	public static long dateDifference(Date bDate, Date aDate) {
		// Before minus after, so a "before" earlier than "after" gives a negative count; long
		// division truncates toward zero, so -1500 ms gives -1.
		long diff = bDate.getTime() - aDate.getTime();
		return diff/1000;
	}

	public static int dayDifference (Date date)
	{
	    Date currDate = new Date ();
	    return (int)((currDate.getTime () - date.getTime ()) / (1000l * 60 * 60 * 24));
	}
	
	public static long getTimeInMilliSecond(String time) {
		String t[] = time.split(":");
		long h, m, s;
		h =  Integer.parseInt(t[0]);
		m =  Integer.parseInt(t[1]);
		s =  Integer.parseInt(t[2]);
		// Expects "H:M:S"; "01:02:03" gives (1*60+2)*60+3 = 3723 seconds, or 3723000 ms. Fewer
		// than three parts throws.
		return ((h*60+m)*60+s)*1000;		
	}


	/**
	 * Format String to Date, trying each supported format in turn.
	 * @param dateInString
	 * @return Date, or the current date when no format matches
	 */
	public static Date getDate(String dateInString) {
		Date date;
		for (int i = 0; i < SUPPORTED_FORMAT.length; i++) {
		    SimpleDateFormat sdf = new SimpleDateFormat(SUPPORTED_FORMAT[i]);
			try {
	            date = sdf.parse(dateInString);
	        } catch (ParseException e) {
	            continue;
	        }
	        return date;
		}
		return new Date();
	}
	
	/**
	 * Get current date (UTC)
	 * @return Date
	 */
	public static Date getCurrentGMTDate() {
		Date date;
		
		for (int i = 0; i < SUPPORTED_FORMAT.length; i++) {
		    SimpleDateFormat sdfGMT = new SimpleDateFormat(SUPPORTED_FORMAT[i]);
		    sdfGMT.setTimeZone(TimeZone.getTimeZone("GMT"));
			SimpleDateFormat sdf = new SimpleDateFormat(SUPPORTED_FORMAT[i]);
			try {
	            // Formats the current time in GMT and then parses that text in the default zone,
	            // so the returned instant is shifted by the local zone offset.
	            date = sdf.parse(sdfGMT.format(new Date()));
	        } catch (ParseException e) {
	            continue;
	        }
	        return date;
		}
		return new Date();
	}
}

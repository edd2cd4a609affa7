/*
 * Parses date strings against a fixed, ordered list of patterns and computes time differences in
 * seconds, days or milliseconds. getDate tries each pattern and falls back to the current time.
 * The string overload of dateDifference chains getDate into the Date overload.
 */
package com.ec.zizera.util;

import com.ec.zizera.internal.log.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {
	/**
	 * Tried in order, and the first pattern that parses wins. The 'Z' is a literal, so such times
	 * are read in the default time zone.
	 */
	private final static String[] SUPPORTED_FORMAT = {
		"EEE, dd MMM yyyy HH:mm:ss",
		"yyyy-MM-dd'T'HH:mm:ss'Z'",
		"yyyy-MM-dd'T'HH:mm:ss"
	};

	public static long dateDifference(String fromDateString,
			String toDateString) {
		
		Logger.log("Date before ("+fromDateString+" , "+ toDateString+")");

		Date fromDate = getDate(fromDateString);
		Date toDate = getDate(toDateString);

		Logger.log("Date after("+fromDate+" , "+ toDate+")");

		return dateDifference(fromDate, toDate);
	}

	/**
	 * The result is from minus to, so it is positive when from is later. Integer division
	 * truncates toward zero: 1500 ms gives 1 and -1500 ms gives -1.
	 */
	public static long dateDifference(Date fromDate, Date toDate) {
		// milliseconds
		long different = fromDate.getTime() - toDate.getTime();

		return different / 1000;
	}

	public static int dayDifference(Date date) {
		Date currDate = new Date();
		long different = currDate.getTime() - date.getTime();
		// A day is 86,400,000 ms, so a date 36 hours ago gives 1.
		long tempDays = different / (1000 * 60 * 60 * 24);
		return (int) tempDays;
	}

	/**
	 * Expects "h:m:s". For example, "01:02:03" gives 62×60,000 + 3,000 = 3,723,000. Fewer than
	 * three parts throws.
	 */
	public static long getTimeInMilliSecond(String time) {
		String[] t = time.split(":");
		long h = Integer.parseInt(t[0]);
		long m = Integer.parseInt(t[1]);
		long s = Integer.parseInt(t[2]);
		return ((h * 60) + m) * 60 * 1000 + s * 1000;
	}

	/**
	 * Returns date from string based on the supported format as defined in {@link #SUPPORTED_FORMAT}
	 * @param dateInString date text to parse
	 * @return the parsed date, or the current date if no format matches
	 */
	public static Date getDate(String dateInString) {
		// Unparseable text yields the current time, so dateDifference on bad input is close to 0.
		for(int i = 0; i < SUPPORTED_FORMAT.length ; i++){
			SimpleDateFormat sdf = new SimpleDateFormat(SUPPORTED_FORMAT[i]);
			try {				
				return sdf.parse(dateInString);
			} catch (ParseException e) {
				// Not this format
			}
		}
		return new Date();
	}
	
	/**
	 * Formats now as GMT wall time, then parses it back in the default zone. At 12:00 local in
	 * UTC+2 the result reads 10:00 local, with milliseconds dropped.
	 */
	public static Date getCurrentGMTDate() {
		for (int i = 0; i < SUPPORTED_FORMAT.length; i++) {
			SimpleDateFormat sdfGMT = new SimpleDateFormat(SUPPORTED_FORMAT[i]);
			sdfGMT.setTimeZone(TimeZone.getTimeZone("GMT"));
			
			SimpleDateFormat sdf = new SimpleDateFormat(SUPPORTED_FORMAT[i]);
			try {
				return  sdf.parse(sdfGMT.format(new Date()));
			} catch (ParseException e) {
				// Not this format
			}
		}
		return new Date();
	}
}

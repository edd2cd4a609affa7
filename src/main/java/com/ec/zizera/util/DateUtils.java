/*
 * Both directions build a fresh UTC formatter on each call and reject null input with a
 * ParseException at offset 0.
 */
package com.ec.zizera.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as stored in the databases: "yyyy-MM-dd HH:mm:ss" in UTC, the form SQLite's date
 * functions read.
 */
public class DateUtils {

	public static final String DB_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static SimpleDateFormat format() {
		// Locale.US keeps ASCII digits whatever the device locale; a fresh SimpleDateFormat per
		// call avoids sharing one, since it is not thread-safe.
		SimpleDateFormat format = new SimpleDateFormat(DB_DATE_FORMAT, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	public static String DateToValue(Date date) throws ParseException {
		if (date == null)
			throw new ParseException("No date", 0);
		return format().format(date);
	}

	public static Date ValueToDate(String value) throws ParseException {
		if (value == null)
			throw new ParseException("No date", 0);
		return format().parse(value);
	}
}

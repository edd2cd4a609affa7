package com.ec.rpc.util;

import java.text.ParseException;
import java.util.Date;

/**
 * Date conversions for the database handlers.
 */
public final class DateUtils {

	private DateUtils() {
	}

	/**
	 * The column value of a date: its time in milliseconds (dates are stored as INTEGER).
	 */
	public static String DateToValue(Date date) throws ParseException {
		if (date == null) {
			throw new ParseException("No date", 0);
		}
		return String.valueOf(date.getTime());
	}
}

package com.ec.zizera.ui.services.controller.customfilters;

import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.util.TimeUtils;

/**
 * Check if the field value is greater than specified field value.
 * This can be used for search based on date difference.
 */
public class GteFilter implements Compare{

	
	/**
	 * This will check if the date is later than given date value.
	 * @param value1 given date value to compare.
	 * @param value2 '$zizera.app.time$'
	 * @return true if date to compare is later than given date, false otherwise
	 */
	@Override
	public boolean compare(Object value1,Object value2) {
		// Starts as true, so non-string values and any other operand always pass.
		boolean result = true;
		if (value1 instanceof String && value2 instanceof String) {
			String date = (String)value1;
			String validationName = (String)value2;
			if (validationName.equals("$zizera.app.time$")) {
				// check if app time is greater than current date
				long diff = TimeUtils.dateDifference(date, Settings.getServerDate());
				// Only a negative difference between the field date and the server date drops the
				// object. Zero passes.
				if (diff < 0) {
					result = false;
				}
			}
		}
		return result;
		
	}

}

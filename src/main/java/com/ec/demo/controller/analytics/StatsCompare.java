package com.ec.demo.controller.analytics;

/**
 *	This interface has compare function definition.
 */
public interface StatsCompare {
	
	/**
	 * Compare given value with evaluate value 
	 * @param evaluateValue Value to be compared with
	 * @param value Actual value to be compared with
	 * @return returns true if given values matches and false otherwise
	 */
	public boolean StatsCompare(String evaluateValue, String value);	
}

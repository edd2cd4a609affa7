package com.ec.demo.controller.analytics;

/**
 * The "eq" operator of the analytics custom data: the evaluated key matches when it equals the
 * item's value exactly.
 */
public class eqCompare implements StatsCompare {

	@Override
	public boolean StatsCompare(String evaluateValue, String value) {
		return evaluateValue != null && evaluateValue.equals(value);
	}
}

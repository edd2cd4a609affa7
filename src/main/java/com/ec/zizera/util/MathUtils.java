package com.ec.zizera.util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * Utility methods for math operations.
 */
public class MathUtils {

	private MathUtils() {
	}

	/**
	 * Truncates given double value to int, changes the internal rounding mode
	 * to {@link RoundingMode#DOWN} and returns truncated result.
	 * <ul>
	 * <li>e.g. 2d gives 2</li>
	 * <li>e.g. 3.99d gives 3</li>
	 * </ul>
	 * 
	 * @param val
	 *            double value to be truncated.
	 * 
	 * @return truncated int value of the {@code val}.
	 */
	public static int trunc(double val) {
		// Precision 0 means unlimited, so nothing is rounded here. intValue drops the fraction
		// toward zero, e.g. -3.99 gives -3.
		MathContext mc = new MathContext(0, RoundingMode.DOWN);
		BigDecimal bigDecimal = new BigDecimal(val, mc);
		return bigDecimal.intValue();
	}
}

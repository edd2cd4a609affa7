/*
 * Truncates a double toward zero to an int via BigDecimal, so 3.7 gives 3 and -3.7 gives -3.
 */
package com.ec.rpc.util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class MathUtils {

  // Prevent instantiation. It's a utility class.
  private MathUtils() {
  }
  public static int trunc(double val) {
	  MathContext mc = new MathContext(0, RoundingMode.DOWN); 
	  BigDecimal bigDecimal = new BigDecimal(val,mc);
	  return bigDecimal.intValue();
  }
  
}

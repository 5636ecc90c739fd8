/*
 * Does double arithmetic by converting both operands to BigDecimal, computing there and converting
 * back to double; round and div also round half-up to the given number of decimal places.
 */
package com.dallevan.platform.system.utils;

import java.math.BigDecimal;

public class NumberUtils {

	public static double round(double v, int scale) {
		   // new BigDecimal(double) keeps the exact binary value, so round(2.675, 2) sees
		   // 2.67499... and returns 2.67.
		   BigDecimal b = new BigDecimal(v);
		   BigDecimal one = new BigDecimal(1);

		   return b.divide(one, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}


	public static double sum(double aD1, double aD2) {
		  BigDecimal d1 = new BigDecimal(aD1);
		  BigDecimal d2 = new BigDecimal(aD2);
		  d1 = d1.add(d2);
		  return d1.doubleValue();		
	}
		  
    public static double sub(double aD1, double aD2) {
         BigDecimal d1 = new BigDecimal(aD1);
         BigDecimal d2 = new BigDecimal(aD2);
		 d1=d1.subtract(d2);
		 return d1.doubleValue();
     }
	     
	     
	
	public static double mul(double aD1, double aD2) {
		BigDecimal d1 = new BigDecimal(aD1);
        BigDecimal d2 = new BigDecimal(aD2);
        d1=d1.multiply(d2);
        return d1.doubleValue();
	}
	
	public static double div(double aD1, double aD2, int scale) {
		BigDecimal d1 = new BigDecimal(aD1);
        BigDecimal d2 = new BigDecimal(aD2);
        
        // A zero divisor throws ArithmeticException.
        d1=d1.divide(d2, scale, BigDecimal.ROUND_HALF_UP);
        return d1.doubleValue();
	}
	
	

}

/*
 * Static helpers that turn amounts into pound strings. A shared scale switches formatScaled and
 * its two wrappers to percentages. The scale is one static value, used by every later call until
 * setScale changes it, and it starts at zero, which means plain money.
 */
package com.fendatia.tax.calculations;

import java.text.DecimalFormat;

public final class CurrencyFormat {

	private static final DecimalFormat moneyFormat = new DecimalFormat("\u00a3 ###,##0.00");
	private static final DecimalFormat wholeMoneyFormat = new DecimalFormat("\u00a3 ###,##0");
	private static final DecimalFormat thousandsFormat = new DecimalFormat("\u00a3 ###,##0K");
	private static final DecimalFormat percentFormat = new DecimalFormat("###,##0.0 %");

	private static double scale;
	
	/**
	 * Whole thousands use the K form and other whole amounts drop pence: 25000 gives "£ 25K",
	 * 12500 gives "£ 12,500" and 12.5 gives "£ 12.50". Zero counts as whole thousands and gives "£
	 * 0K".
	 */
	public static String formatAmount(double amount) {
		int iamount = (int) amount; 
		
		if (iamount == amount) {
			double thousands = amount / 1000.0;
			int ithousands = (int) thousands;
			
			if (ithousands * 1000 == amount) {
				return thousandsFormat.format(thousands); 
			} else {
				return wholeMoneyFormat.format(amount);
			}
		} else {
			return moneyFormat.format(amount);
		}
	}
	
	// With a positive scale, amounts are shown as a percentage of it
	public static String formatScaled(double amount, boolean signed) {
	      final double scl = scale;
	      
	      // The percent pattern multiplies by 100, so with a scale of 50000 an amount of 5000
	      // becomes 0.1 and prints "10.0 %". A zero or negative scale falls back to money, and in
	      // signed form zero counts as positive and gets "+".
	      if (scl > 0.0) {
	         double prop = amount / scl;
	         
	         if (signed) {
	            return (prop < 0.0 ? "-" : "+") + percentFormat.format(Math.abs(prop));
	         } else {
	            return percentFormat.format(prop);
	         }
	         
	      } else {
	         
	         if (signed) {
	            return (amount < 0.0 ? "-" : "+") + moneyFormat.format(Math.abs(amount));
	         } else {
	            return moneyFormat.format(amount);
	         }
	         
	      }
	}
	
	public static String formatSigned(double amount) {
		return formatScaled(amount, true);
	}
	
	public static String formatUnsigned(double amount) {
		return formatScaled(amount, false);
	}
	
	public static void setScale(double scl) {
		scale = scl;
	}
	
}

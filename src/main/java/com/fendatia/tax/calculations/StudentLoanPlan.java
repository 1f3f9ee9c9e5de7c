/*
 * Two repayment plans; TaxSettings maps a stored "2" to Two and anything else to One.
 */
package com.fendatia.tax.calculations;

 public enum StudentLoanPlan {
	One,
	Two
}

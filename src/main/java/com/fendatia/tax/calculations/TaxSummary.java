package com.fendatia.tax.calculations;

/**
 * The settings a result was calculated from. kCodeAmount and personalAllowance can throw
 * TaxCodeException.
 */
public interface TaxSummary {

	public StudentLoanPlan studentLoanPlan();

	public float hoursPerWeek();

	public double pensionRate();

	public float daysPerWeek();

	public double kCodeAmount() throws TaxCodeException;

	public int ageRange();

	public boolean studentLoan();

	public double personalAllowance() throws TaxCodeException;

	public int taxYear();

	public boolean blind();

	public String taxCode();

	public double pensionAmount();
	
}

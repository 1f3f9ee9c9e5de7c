package com.fendatia.tax.calculations;

/**
 * Outcome of a single calculation. The band arrays may be null, as they are in EmptyTaxResult.
 */
public interface TaxResult {

	public double grossIncome();
	
	public double netIncome();

	public TaxSummary summary();
	
	public double taxDue();
	
	public TaxBand[] incomeBands();

	public double nationalInsurance(); 
	
	public double studentLoanRepayment();

	public TaxBand[] taxBands();

	public double pensionDeduction();
	
	public double personalAllowanceUsed();
	
	public double taxableIncome();
	
	public double taxRefund();
	
}

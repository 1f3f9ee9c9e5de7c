/*
 * Figures from one tax calculation, with the settings behind them available through summary. The
 * band arrays may be null, as EmptyTaxResult returns.
 */
package com.fendatia.tax.calculations;

public interface TaxResult {

	public double totalDeductions();
	
	public double studentLoanRepayment();

	public TaxSummary summary();
	
	public double pensionRelief();
	
	public TaxBand[] taxBands();

	public double pensionDeduction(); 
	
	public double netIncome();

	public TaxBand[] nationalInsuranceBands();

	public double totalAllowance();
	
	public double nationalInsurance();
	
	public double grossIncome();
	
	public double taxDue();
	
}

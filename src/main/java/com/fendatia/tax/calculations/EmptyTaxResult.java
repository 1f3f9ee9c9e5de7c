/*
 * Result with every amount at zero, shared as the single instance EMPTY. TaxResultDifference puts
 * it in place of a null side. The private constructor keeps EMPTY the only instance.
 */
package com.fendatia.tax.calculations;

public final class EmptyTaxResult implements TaxResult {

	public static final TaxResult EMPTY = new EmptyTaxResult();
	
	private EmptyTaxResult() {
	}

	@Override
	public double totalDeductions() {
		return 0.0;
	}

	@Override
	public double studentLoanRepayment() {
		return 0.0;
	}

	@Override
	public TaxSummary summary() {
		// Builds a freshly constructed TaxOptionsImpl on each call rather than returning a shared
		// object.
		return new TaxOptionsImpl();
	}

	@Override
	public double pensionRelief() {
		return 0.0;
	}

	@Override
	public TaxBand[] taxBands() {
		// Null rather than an empty array; TaxResultDifference.mergeBands handles a null side.
		return null;
	}

	@Override
	public double pensionDeduction() {
		return 0.0;
	}
	
	@Override
	public double netIncome() {
		return 0.0;
	}

	@Override
	public TaxBand[] nationalInsuranceBands() {
		return null;
	}

	@Override
	public double totalAllowance() {
		return 0.0;
	}

	@Override
	public double nationalInsurance() {
		return 0.0;
	}

	@Override
	public double grossIncome() {
		return 0.0;
	}

	@Override
	public double taxDue() {
		return 0.0;
	}

}

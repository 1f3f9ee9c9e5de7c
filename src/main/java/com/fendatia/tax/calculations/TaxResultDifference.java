/*
 * Result giving left minus right for every amount; each getter subtracts the two results' values
 * on demand. A null side is replaced by EmptyTaxResult.EMPTY, so a missing left gives the negated
 * right. The summary is built once in the constructor. Band arrays are paired by index through
 * mergeBands into DifferenceBand objects.
 */
package com.fendatia.tax.calculations;

public final class TaxResultDifference implements TaxResult {

	private final TaxSummary summary;
	private final TaxResult left;
	private final TaxResult right;
	
	/**
	 * The substitutions happen before the summary is built, so SummaryDifference never sees a null
	 * result.
	 */
	public TaxResultDifference(TaxResult left, TaxResult right) {
		this.left = left != null ? left : EmptyTaxResult.EMPTY;
		this.right = right != null ? right : EmptyTaxResult.EMPTY;
		this.summary = new SummaryDifference(this.left.summary(), this.right.summary());
	}

	@Override
	public double totalDeductions() {
		return left.totalDeductions() - right.totalDeductions();
	}

	@Override
	public double studentLoanRepayment() {
		return left.studentLoanRepayment() - right.studentLoanRepayment();
	}

	@Override
	public TaxSummary summary() {
		return summary;
	}

	@Override
	public double pensionRelief() {
		return left.pensionRelief() - right.pensionRelief();
	}

	/**
	 * A null right returns left's array itself, not differences, and two null arrays give null. A
	 * null left pairs each right band with NullBand, which negates it. Otherwise the shorter array
	 * is padded with null, so 3 left bands against 2 right bands give 3 results, the last being
	 * left[2] against NullBand.
	 */
	private TaxBand[] mergeBands(TaxBand[] left, TaxBand[] right) {
	      if (right == null) {
	    	  return left;
	      } else if (left == null) {
	    	  TaxBand[] result = new TaxBand[right.length];
	    	  for (int b = 0; b < right.length; b++) {
	    		  result[b] = new DifferenceBand(null, right[b]);
	    	  }
	    	  return result;
	      } else {
	    	  int maxLen = Math.max(left.length, right.length);
	    	  TaxBand[] result = new TaxBand[maxLen];
	    	  for (int b = 0; b < maxLen; b++) {
	    		  TaxBand leftBand = b < left.length ? left[b] : null;
	    		  TaxBand rightBand = b < right.length ? right[b] : null;
	    		  result[b] = new DifferenceBand(leftBand, rightBand);
	    	  }
	    	  return result;
	      }		
	}
	
	@Override
	public TaxBand[] taxBands() {
		return mergeBands(left.taxBands(), right.taxBands());
	}

	@Override
	public double pensionDeduction() {
		return left.pensionDeduction() - right.pensionDeduction();
	}

	@Override
	public double netIncome() {
		return left.netIncome() - right.netIncome();
	}

	@Override
	public TaxBand[] nationalInsuranceBands() {
		return mergeBands(left.nationalInsuranceBands(), right.nationalInsuranceBands());
	}

	@Override
	public double totalAllowance() {
		return left.totalAllowance() - right.totalAllowance();
	}

	@Override
	public double nationalInsurance() {
		return left.nationalInsurance() - right.nationalInsurance();
	}

	@Override
	public double grossIncome() {
		return left.grossIncome() - right.grossIncome();
	}

	@Override
	public double taxDue() {
		return left.taxDue() - right.taxDue();
	}

}

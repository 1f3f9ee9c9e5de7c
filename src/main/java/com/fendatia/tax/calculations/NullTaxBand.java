/*
 * Single-constant enum band whose every number is zero. DifferenceBand uses it for a side with no
 * band, and describe ignores its argument.
 */
package com.fendatia.tax.calculations;

public enum NullTaxBand implements TaxBand {

	NullBand;
	
    @Override
    public String describe(double amount) {
    	return "Null band";
    }

	@Override
	public double rate() {
		return 0.0;
	}

	@Override
	public double bandWidth() {
		return 0.0;
	}

	@Override
	public double bandTax() {
		return 0.0;
	}

	@Override
	public double bandMultiplier() {
		return 0.0;
	}

	@Override
	public double amountUsed() {
		return 0.0;
	}

	@Override
	public double amountAfterTax() {
		return 0.0;
	}
	
}

package com.fendatia.tax.calculations;

/**
 * One band of a tax or income table. describe takes an amount to build display text.
 */
public interface TaxBand {

	public String describe(double amount);
	
	public double rate();

	public double bandAllowance();

	public double bandLimit();

	public double bandMultiplier();

	public double bandThreshold();

	public double bandDeduction();
		
}

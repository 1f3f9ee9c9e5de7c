package com.fendatia.tax.calculations;

/**
 * One band of a tax or income table. describe divides the amount used by its argument for display.
 */
public interface TaxBand {

	public String describe(double divisor);
	
	public double rate();

	public double bandWidth();

	public double bandTax();

	public double bandMultiplier();

	public double amountUsed();

	public double amountAfterTax();
		
}

/*
 * Band that reports the change between the two bands at one position, left minus right, by
 * capturing their rates and differences when it is built. A missing band on either side counts as
 * NullBand, so all of its values are zero.
 */
package com.fendatia.tax.calculations;

import java.util.Locale;

public final class DifferenceBand implements TaxBand {

	private final double leftRate;
	private final double rightRate;
	private final double widthDiff;
	private final double taxDiff;
	private final double amountUsedDiff;
	
	public DifferenceBand(TaxBand left, TaxBand right) {
		if (left == null) {
			left = NullTaxBand.NullBand;
		}
		
		if (right == null) {
			right = NullTaxBand.NullBand;
		}
		
		leftRate = left.rate();
		rightRate = right.rate();
		
		amountUsedDiff = left.amountUsed() - right.amountUsed();
		widthDiff = left.bandWidth() - right.bandWidth();
		taxDiff = left.bandTax() - right.bandTax();
	}
	
	@Override
    public String describe(double amount) {
		// Shows a single rate, the larger one, when both rates are equal or one side is zero.
		// Otherwise it shows right's rate and then left's: left 0.4 and right 0.2, with 1000 more
		// used, give "+£ 1,000.00 @ 20% => 40%". The argument is ignored.
		if (leftRate == rightRate || leftRate == 0.0 || rightRate == 0.0) {
	    	return String.format(Locale.getDefault(), "%s @ %1.0f%%",
				CurrencyFormat.formatSigned(amountUsedDiff),
	    		rate() * 100.0);
		} else {
	    	return String.format(Locale.getDefault(), "%s @ %1.0f%% => %1.0f%%",
				CurrencyFormat.formatSigned(amountUsedDiff),
	    		rightRate * 100.0,
	    		leftRate * 100.0);
		}
    }

	@Override
	public double rate() {
		return Math.max(leftRate, rightRate);
	}

	@Override
	public double bandWidth() {
		return widthDiff;
	}

	@Override
	public double bandTax() {
		return taxDiff;
	}

	/**
	 * Difference bands always report a multiplier of 1 and no after-tax amount.
	 */
	@Override
	public double bandMultiplier() {
		return 1.0;
	}

	@Override
	public double amountUsed() {
		return amountUsedDiff;
	}

	@Override
	public double amountAfterTax() {
		return 0.0;
	}

}

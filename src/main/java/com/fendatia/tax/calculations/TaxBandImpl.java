/*
 * A band with a rate and a width that records how much income fell into it. bandTax is that amount
 * times the rate, rounded to two decimals; amountAfterTax divides the tax by rate / (1 - rate),
 * giving amountUsed times (1 - rate), which the pension relief step relies on.
 */
package com.fendatia.tax.calculations;

import java.util.Locale;

public final class TaxBandImpl implements TaxBand {

    private double amountUsed;
    private final double rate;
    private final double width;

    public TaxBandImpl(double rate, double width) {
        this.rate = rate;
        this.width = width;
    }

    private double computeTax() {
        return amountUsed * rate;
    }

    @Override
    public String describe(double divisor) {
        double amount = amountUsed / divisor;
        return String.format(
                Locale.getDefault(),
                "%s @ %1.0f%%",
                CurrencyFormat.formatUnsigned(amount),
                rate * 100);
    }

    @Override
    public double rate() {
        return rate;
    }

    public void setAmountUsed(double amountUsed) throws TaxCalculationException {
        // Amounts above the width are refused, so callers cap with bandWidth first.
        if (amountUsed > width) {
            throw new TaxCalculationException("Value exceeeds the band width");
        }
        this.amountUsed = amountUsed;
    }

    @Override
    public double bandWidth() {
        return width;
    }

    @Override
    public double bandTax() {
        // Rounds to two decimals, e.g. 1234.5 at 20% gives 246.9.
        return ((double) Math.round(computeTax() * 100)) / 100;
    }

    @Override
    public double bandMultiplier() {
        // Tax per unit of after-tax income: 0.2 gives 0.25, 0.4 gives about 0.667.
        return rate / (1 - rate);
    }

    @Override
    public double amountUsed() {
        return amountUsed;
    }

    @Override
    public double amountAfterTax() {
        return ((double) Math.round((computeTax() / bandMultiplier()) * 100)) / 100;
    }

    @Override
    public String toString() {
        return String.format(
                Locale.getDefault(),
                "%s @ %1.0f%% = %s",
                CurrencyFormat.formatUnsigned(amountUsed),
                rate * 100,
                CurrencyFormat.formatUnsigned(bandTax())
        );
    }

}

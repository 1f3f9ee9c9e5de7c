package com.fendatia.tax.calculations;

import com.fendatia.tax.licence.LicenceRequiredException;

import java.util.Locale;

/**
 * The tax calculator class allows people to work out their tax and national insurance
 *
 */
public final class TaxCalculator {

    /**
     * The listener to use with reverse calculation
     */
    public static Listener listener;


    /**
     * Returns the data from the result as determined by the indicator passed
     *
     * @param result The tax calculation result
     * @param valueSource The indicator to use
     * @return The required value
     * @throws TaxInternalException If the indicator is not supported
     */
    private static double valueOf(TaxResult result, ValueSource valueSource) throws TaxInternalException {
        // Maps each ValueSource to the result accessor that holds that figure.
        switch (valueSource) {
            case Gross:
                return result.grossIncome();
            case Net:
                return result.netIncome();
            case StudentLoan:
                return result.studentLoanRepayment();
            case Tax:
                return result.taxDue();
            case NI:
                return result.nationalInsurance();
            case TotalDeductions:
                return result.totalDeductions();
            case HMRCPension:
                return result.pensionRelief();
            default:
                throw new TaxInternalException("Not supported value source");
        }

    }

    /**
     * Given the value to calculate for, the value to search for calculate the gross income
     *
     * @param summary       The tax options
     * @param valueToSearch      The value to search for
     * @param sourceValue The source of the value
     * @return The ResultSet
     * @throws TaxCalculationException If tax can't be calculated
     * @throws TaxInternalException  If internal problems occur
     * @throws TaxCodeException      If the taxcode is not valid
     * @throws LicenceRequiredException If licence is required
     */
    public static TaxResult reverseCalculate(TaxSummary summary, double valueToSearch, ValueSource sourceValue) throws TaxCalculationException, TaxInternalException, TaxCodeException, LicenceRequiredException {
        // Gross is the input itself, so no search is needed and no licence or run check applies.
        if (sourceValue == ValueSource.Gross) {
            return YearTaxResult.create(summary, valueToSearch);
        }
        // Every search except Net needs a licence. Net instead counts runs through listener, which
        // must be assigned before then.
        if (sourceValue != ValueSource.Net) {
            LicenceRequiredException.checkLicence(String.format("reverse %s", sourceValue));
        }
        if (sourceValue == ValueSource.Net) {
            listener.checkLimit(sourceValue.toString(), 2);
        }
        double lowestValue = 0.0;
        // A non-positive target always returns the zero-income result.
        if (valueToSearch <= 0) {
            return YearTaxResult.create(summary, 0);
        }
        final TaxResult lowEndResult = YearTaxResult.create(summary, lowestValue);
        // The value at zero income is the floor; any target below it cannot be reached.
        double min = valueOf(lowEndResult, sourceValue);
        if (valueToSearch < min) {
            throw new TaxInternalException(String.format(Locale.getDefault(), "Search value is lower than %s", CurrencyFormat.formatUnsigned(min)));
        }
        double minValue;
        // 18 halvings of 32768 leave an interval of 0.125. Each doubling of maxValue adds a run so
        // this resolution holds.
        int maxRuns = 18;
        // Starting at -1 means the first pass can never match it.
        min = -1;
        double maxValue = 32768;
        TaxResult results = null;
        // Doubles the upper bound until the value reaches the target. It stops if the value stops
        // changing or is 0, and gives up once the bound overflows to infinity.
        while (!Double.isInfinite(maxValue)) {
            results = YearTaxResult.create(summary, maxValue);
            double value = valueOf(results, sourceValue);
            if (value == min) {
                throw new TaxInternalException("It is not possible to get to that value");
            }
            if (value == 0.0) {
                throw new TaxInternalException("It is not possible to get to that value\nCheck your options");
            }
            if (valueToSearch > value) {
                min = value;
                maxValue *= 2;
                maxRuns++;
            } else {
                // Binary search keeping the lowest result at or above the value searched for
                minValue = lowestValue;
                int runCount = maxRuns;
                while (runCount != 0 && minValue != maxValue) {
                    // The midpoint is rounded to pence, so every tested gross is a whole-pence
                    // amount.
                    double mid = Math.round(((minValue + maxValue) * 100) / 2);
                    mid = mid / 100;
                    TaxResult testResults = YearTaxResult.create(summary, mid);
                    double testValue = valueOf(testResults, sourceValue);
                    // Keeps the smallest gross tested whose value is at or above the target; an
                    // exact match returns at once.
                    if (testValue >= valueToSearch) {
                        if (testValue == valueToSearch) {
                            return testResults;
                        }
                        maxValue = mid;
                        results = testResults;
                    } else {
                        minValue = mid;
                    }
                    runCount--;
                }
                return results;
            }
        }
        throw new TaxInternalException("It is not possible to get to that value");
    }



    /**
     * Listener used by reverse calculate
     */
    public interface Listener {
        /**
         * Use this opportunity to interrupt the calculation
         * @param id The type of calculation
         * @param limit the current limit
         * @throws LicenceRequiredException if a licence is required
         */
        void checkLimit(String id, int limit) throws LicenceRequiredException;
    }

    public enum ValueSource {
        Gross, Net, Tax, NI, StudentLoan, TotalDeductions, HMRCPension
    }

}

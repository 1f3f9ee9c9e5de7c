/*
 * Runs one year's income tax, national insurance, student loan and pension relief calculation in
 * the constructor, and create is the only way to get one. The tax year picks band widths, rates
 * and thresholds; allowances are then gathered as labelled items in results, whose sum less any K
 * code amount becomes totalAllowance. Taxable income and income above the national insurance
 * threshold are spread through their band arrays in order, which taxDue and nationalInsurance in
 * AbstractTaxResult add up later. The pension deduction and its relief come last, read from the
 * filled tax bands.
 */
package com.fendatia.tax.calculations;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The tax calculation result
 *
 */
public final class YearTaxResult extends AbstractTaxResult {

    // Results of all the calculations
    private final ArrayList<ResultItem> results = new ArrayList<>();

    /**
     * The whole calculation runs here, switching on the tax year of the options.
     */
    private YearTaxResult(TaxSummary options, double grossIncome) throws TaxCalculationException, TaxCodeException, TaxInternalException {
        // The superclass must store options and grossIncome first, since getTaxableIncome below
        // reads grossIncome through it.
        super(options, grossIncome);
        final int taxYear = options.taxYear();
        final double allowance;
        final double studentLoanThreshold1;
        // Not final because people aged 65 to 74 get ageAllowanceUnder75 in its place further
        // down.
        double ageAllowance;
        final double ageEarningsLimit;
        final double ageAllowanceUnder75;
        final double blindAllowance;
        final double niThreshold;
        final double maxPensionRelief;
        // A value of 0, as in 2008 and 2009, turns off the personal limit taper, since applyLimit
        // only acts on a positive limit.
        final double incomeLimit;
        final double studentLoanThreshold2;
        // Every case must assign each local declared above and both band arrays; an unsupported
        // year throws, so a constructed result always has both arrays filled.
        switch (taxYear) {
            // ********************************************
            // TAX 2008
            // ********************************************
            case 2008:
                // Each final band has width Double.MAX_VALUE, so income beyond the lower bands
                // still fits within that band's width when setAmountUsed checks it.
                upperBands = new TaxBandImpl[2];
                upperBands[0] = new TaxBandImpl(0.2, 34800);
                upperBands[1] = new TaxBandImpl(0.4, Double.MAX_VALUE);
                nationalInsuranceBands = new TaxBandImpl[2];
                // NI income is counted from niThreshold, so this width is the span above it: 5460
                // + 34580 puts the start of the 1% band at 40040 of gross income.
                nationalInsuranceBands[0] = new TaxBandImpl(0.11, 34580);
                nationalInsuranceBands[1] = new TaxBandImpl(0.01, Double.MAX_VALUE);
                allowance = 6035;
                niThreshold = 5460;
                blindAllowance = 1800;
                incomeLimit = 0;
                ageEarningsLimit = 21800;
                ageAllowanceUnder75 = 2995;
                ageAllowance = 3145;
                studentLoanThreshold1 = 15000;
                // Upper bound on the relief that pensionReliefFrom returns.
                maxPensionRelief = 235000;
                // A value of -1 means there is no second threshold; pickStudentLoanThreshold falls
                // back to the first one when this is 0 or less.
                studentLoanThreshold2 = -1;
                break;

            // ********************************************
            // TAX 2009
            // ********************************************
            case 2009:
                upperBands = new TaxBandImpl[2];
                upperBands[0] = new TaxBandImpl(0.2, 37400);
                upperBands[1] = new TaxBandImpl(0.4, Double.MAX_VALUE);
                nationalInsuranceBands = new TaxBandImpl[2];
                nationalInsuranceBands[0] = new TaxBandImpl(0.11, 38168);
                nationalInsuranceBands[1] = new TaxBandImpl(0.01, Double.MAX_VALUE);
                allowance = 6475;
                niThreshold = 5720;
                blindAllowance = 1890;
                incomeLimit = 0;
                ageEarningsLimit = 22900;
                ageAllowanceUnder75 = 3015;
                ageAllowance = 3165;
                studentLoanThreshold1 = 15000;
                maxPensionRelief = 245000;
                studentLoanThreshold2 = -1;
                break;
            // ********************************************
            // TAX 2010
            // ********************************************
            case 2010:
                upperBands = new TaxBandImpl[3];
                upperBands[0] = new TaxBandImpl(0.2, 37400);
                // A third band appears from 2010: taxable income above 37400 + 112600 = 150000 is
                // taxed at 50%.
                upperBands[1] = new TaxBandImpl(0.4, 112600);
                upperBands[2] = new TaxBandImpl(0.5, Double.MAX_VALUE);
                nationalInsuranceBands = new TaxBandImpl[2];
                nationalInsuranceBands[0] = new TaxBandImpl(0.11, 38168);
                nationalInsuranceBands[1] = new TaxBandImpl(0.01, Double.MAX_VALUE);
                allowance = 6475;
                niThreshold = 5720;
                blindAllowance = 1890;
                // From here the personal limit taper applies to gross income above 100000.
                incomeLimit = 100000;
                ageEarningsLimit = 22900;
                ageAllowanceUnder75 = 3015;
                ageAllowance = 3165;
                studentLoanThreshold1 = 15000;
                maxPensionRelief = 255000;
                studentLoanThreshold2 = -1;
                break;

            // ********************************************
            // TAX 2011
            // ********************************************
            case 2011:
                upperBands = new TaxBandImpl[3];
                upperBands[0] = new TaxBandImpl(0.2, 35000);
                upperBands[1] = new TaxBandImpl(0.4, 115000);
                upperBands[2] = new TaxBandImpl(0.5, Double.MAX_VALUE);
                nationalInsuranceBands = new TaxBandImpl[2];
                // Rates rise to 12% and 2% here; the 2% band starts at 7228 + 35256 = 42484 of
                // gross income.
                nationalInsuranceBands[0] = new TaxBandImpl(0.12, 35256);
                nationalInsuranceBands[1] = new TaxBandImpl(0.02, Double.MAX_VALUE);
                allowance = 7475;
                niThreshold = 7228;
                blindAllowance = 1980;
                incomeLimit = 100000;
                ageEarningsLimit = 24000;
                ageAllowanceUnder75 = 2465;
                ageAllowance = 2615;
                studentLoanThreshold1 = 15000;
                // The relief cap drops from 255000 to 50000 from this year.
                maxPensionRelief = 50000;
                studentLoanThreshold2 = -1;
                break;

            // ********************************************
            // TAX 2012
            // ********************************************
            case 2012:
                upperBands = new TaxBandImpl[3];
                upperBands[0] = new TaxBandImpl(0.2, 34370);
                upperBands[1] = new TaxBandImpl(0.4, 115630);
                upperBands[2] = new TaxBandImpl(0.5, Double.MAX_VALUE);
                nationalInsuranceBands = new TaxBandImpl[2];
                nationalInsuranceBands[0] = new TaxBandImpl(0.12, 34892);
                nationalInsuranceBands[1] = new TaxBandImpl(0.02, Double.MAX_VALUE);
                allowance = 8105;
                niThreshold = 7592;
                blindAllowance = 2100;
                incomeLimit = 100000;
                ageEarningsLimit = 25400;
                ageAllowanceUnder75 = 2395;
                ageAllowance = 2555;
                studentLoanThreshold1 = 15795;
                maxPensionRelief = 50000;
                studentLoanThreshold2 = -1;
                break;

            // ********************************************
            // TAX 2013
            // ********************************************
            case 2013:
                upperBands = new TaxBandImpl[3];
                upperBands[0] = new TaxBandImpl(0.2, 32010);
                upperBands[1] = new TaxBandImpl(0.4, 117990);
                // The top rate is 45% from 2013 and in every later case.
                upperBands[2] = new TaxBandImpl(0.45, Double.MAX_VALUE);
                nationalInsuranceBands = new TaxBandImpl[2];
                nationalInsuranceBands[0] = new TaxBandImpl(0.12, 33696);
                nationalInsuranceBands[1] = new TaxBandImpl(0.02, Double.MAX_VALUE);
                allowance = 9440;
                niThreshold = 7748;
                blindAllowance = 2160;
                incomeLimit = 100000;
                ageEarningsLimit = 26100;
                ageAllowanceUnder75 = 1060;
                ageAllowance = 1220;
                studentLoanThreshold1 = 16365;
                maxPensionRelief = 50000;
                // The first year with a positive second threshold, so plan Two loans are measured
                // from 21000 instead of 16365.
                studentLoanThreshold2 = 21000;
                break;

            // ********************************************
            // TAX 2014
            // ********************************************
            case 2014:
                upperBands = new TaxBandImpl[3];
                upperBands[0] = new TaxBandImpl(0.2, 31865);
                upperBands[1] = new TaxBandImpl(0.4, 118135);
                upperBands[2] = new TaxBandImpl(0.45, Double.MAX_VALUE);
                nationalInsuranceBands = new TaxBandImpl[2];
                nationalInsuranceBands[0] = new TaxBandImpl(0.12, 33904);
                nationalInsuranceBands[1] = new TaxBandImpl(0.02, Double.MAX_VALUE);
                allowance = 10000;
                niThreshold = 7956;
                studentLoanThreshold1 = 16910;
                blindAllowance = 2230;
                incomeLimit = 100000;
                ageEarningsLimit = 27000;
                ageAllowanceUnder75 = 500;
                ageAllowance = 660;
                maxPensionRelief = 50000;
                studentLoanThreshold2 = 21000;
                break;

            // ********************************************
            // TAX 2015
            // ********************************************
            case 2015:
                upperBands = new TaxBandImpl[3];
                upperBands[0] = new TaxBandImpl(0.2, 31785);
                upperBands[1] = new TaxBandImpl(0.4, 118215);
                upperBands[2] = new TaxBandImpl(0.45, Double.MAX_VALUE);
                nationalInsuranceBands = new TaxBandImpl[2];
                nationalInsuranceBands[0] = new TaxBandImpl(0.12, 34320);
                nationalInsuranceBands[1] = new TaxBandImpl(0.02, Double.MAX_VALUE);
                allowance = 10600;
                niThreshold = 8060;
                studentLoanThreshold1 = 17335;
                blindAllowance = 2290;
                incomeLimit = 100000;
                ageEarningsLimit = 27000;
                // A zero age allowance still adds an item of 0 for people 65 and over, which
                // leaves the sum unchanged.
                ageAllowanceUnder75 = 0;
                ageAllowance = 60;
                maxPensionRelief = 50000;
                studentLoanThreshold2 = 21000;
                break;

            // ********************************************
            // TAX 2016
            // ********************************************
            case 2016:
                upperBands = new TaxBandImpl[3];
                upperBands[0] = new TaxBandImpl(0.2, 32000);
                upperBands[1] = new TaxBandImpl(0.4, 118000);
                upperBands[2] = new TaxBandImpl(0.45, Double.MAX_VALUE);
                nationalInsuranceBands = new TaxBandImpl[2];
                nationalInsuranceBands[0] = new TaxBandImpl(0.12, 34944);
                nationalInsuranceBands[1] = new TaxBandImpl(0.02, Double.MAX_VALUE);
                allowance = 11000;
                niThreshold = 8060;
                studentLoanThreshold1 = 17495;
                blindAllowance = 2290;
                incomeLimit = 100000;
                ageEarningsLimit = 27000;
                ageAllowanceUnder75 = 0;
                ageAllowance = 0;
                maxPensionRelief = 50000;
                studentLoanThreshold2 = 21000;
                break;

            // ********************************************
            // TAX 2017
            // ********************************************
            case 2017:
                upperBands = new TaxBandImpl[3];
                upperBands[0] = new TaxBandImpl(0.2, 33500);
                upperBands[1] = new TaxBandImpl(0.4, 116500);
                upperBands[2] = new TaxBandImpl(0.45, Double.MAX_VALUE);
                nationalInsuranceBands = new TaxBandImpl[2];
                nationalInsuranceBands[0] = new TaxBandImpl(0.12, 36868);
                nationalInsuranceBands[1] = new TaxBandImpl(0.02, Double.MAX_VALUE);
                allowance = 11500;
                niThreshold = 8164;
                studentLoanThreshold1 = 17775;
                blindAllowance = 2320;
                incomeLimit = 100000;
                ageEarningsLimit = 28000;
                ageAllowanceUnder75 = 0;
                ageAllowance = 0;
                maxPensionRelief = 50000;
                studentLoanThreshold2 = 21000;
                break;

            // ********************************************
            // TAX 2018
            // ********************************************
            case 2018:
                upperBands = new TaxBandImpl[3];
                upperBands[0] = new TaxBandImpl(0.2, 34500);
                upperBands[1] = new TaxBandImpl(0.4, 115500);
                upperBands[2] = new TaxBandImpl(0.45, Double.MAX_VALUE);
                nationalInsuranceBands = new TaxBandImpl[2];
                nationalInsuranceBands[0] = new TaxBandImpl(0.12, 37960);
                nationalInsuranceBands[1] = new TaxBandImpl(0.02, Double.MAX_VALUE);
                // Equals what personalAllowance gives for the code 1185L, so overriding with that
                // code changes no totals.
                allowance = 11_859;
                niThreshold = 8424;
                studentLoanThreshold1 = 18_330;
                blindAllowance = 2390;
                incomeLimit = 100_000;
                ageEarningsLimit = 28_000;
                ageAllowanceUnder75 = 0;
                ageAllowance = 0;
                maxPensionRelief = 50_000;
                studentLoanThreshold2    = 25_000;
                break;

            // ********************************************
            // TAX 2019
            // ********************************************
            case 2019:
            upperBands = new TaxBandImpl[3];
            upperBands[0] = new TaxBandImpl(0.2, 37_500);
            upperBands[1] = new TaxBandImpl(0.4, 112_500);
            upperBands[2] = new TaxBandImpl(0.45, Double.MAX_VALUE);
            nationalInsuranceBands = new TaxBandImpl[2];
            // The 2% band starts at 8632 + 41392 = 50024 of gross income.
            nationalInsuranceBands[0] = new TaxBandImpl(0.12, 41392);
            nationalInsuranceBands[1] = new TaxBandImpl(0.02, Double.MAX_VALUE);
            allowance = 12_500;
            niThreshold = 8632;
            studentLoanThreshold1 = 18_935;
            blindAllowance = 2450;
            incomeLimit = 100_000;
            ageEarningsLimit = 28_000;
            ageAllowanceUnder75 = 0;
            ageAllowance = 0;
            maxPensionRelief = 50_000;
            studentLoanThreshold2    = 25_725;
            break;

            // ********************************************
            // TAX 2020
            // ********************************************
            case 2020:
                upperBands = new TaxBandImpl[3];
                upperBands[0] = new TaxBandImpl(0.2, 37_500);
                upperBands[1] = new TaxBandImpl(0.4, 112_500);
                upperBands[2] = new TaxBandImpl(0.45, Double.MAX_VALUE);
                nationalInsuranceBands = new TaxBandImpl[2];
                // niThreshold rises to 9516 while the narrower band keeps the 2% start at 9516 +
                // 40508 = 50024.
                nationalInsuranceBands[0] = new TaxBandImpl(0.12, 40508);
                nationalInsuranceBands[1] = new TaxBandImpl(0.02, Double.MAX_VALUE);
                allowance = 12_500;
                niThreshold = 9516;
                studentLoanThreshold1 = 19_390;
                blindAllowance = 2450;
                incomeLimit = 100_000;
                ageEarningsLimit = 28_000;
                ageAllowanceUnder75 = 0;
                ageAllowance = 0;
                maxPensionRelief = 50_000;
                studentLoanThreshold2    = 26_575;
                break;


            default:
                // Thrown before the tax code is parsed, so an unsupported year reports this error
                // even when the code is also invalid.
                throw new TaxInternalException(String.format(
                        Locale.getDefault(),
                        "Sorry %d-%d is not a supported year",
                        taxYear,
                        taxYear + 1));
        }


        // personalAllowance gives -1 when there is no code, so any value of 0 or more is an
        // override. A K code gives 0 here and its amount is taken off later: 475K with no other
        // items leaves totalAllowance at 0 - 4750 = -4750, adding 4750 to taxable income. An
        // invalid code throws TaxCodeException.
        double thisAllowance = options.personalAllowance();
        boolean overridden;

        // If the personal allowance is overridden by the taxcode
        if (thisAllowance >= 0) {
            // Overriding skips the age allowance below but not the blind allowance.
            overridden = true;
            // Every item added to results counts towards totalAllowance, because that is their
            // sum.
            results.add(new ResultItem(thisAllowance, "Override"));
        } else {
            overridden = false;
            thisAllowance = allowance;
            results.add(new ResultItem(allowance, "Basic allowance"));
        }

        // If the taxpayer is 65 or over
        if (options.ageRange() >= 65) {
            // Under 75 gets the lower age allowance
            if (options.ageRange() < 75) {
                // An ageRange of 65 to 74 gets the under-75 figure; 75 and over keeps
                // ageAllowance.
                ageAllowance = ageAllowanceUnder75;
            }
            // If this is not overridden and the age is > 65 increase the allowance
            if (!overridden) {
                // The full age allowance is listed first and applyLimit then lists the loss above
                // ageEarningsLimit. Example for 2010, aged 75, income 24900: the 2000 excess
                // halves to 1000, giving an item of -1000 and adding 2165 to thisAllowance.
                results.add(new ResultItem(ageAllowance, "Age related allowance"));
                // The effect reaches totalAllowance through results, not through thisAllowance.
                thisAllowance += applyLimit(grossIncome, ageEarningsLimit, ageAllowance, "Age earnings limit");
            }
        }

        // Add blind allowance if required
        if (options.blind()) {
            // Added even when the code overrides the allowance, and also counted in thisAllowance
            // so the personal limit taper can reduce it.
            results.add(new ResultItem(blindAllowance, "Blind allowance"));
            thisAllowance += blindAllowance;
        }

        // Calculate student loan if required
        double studentLoanThreshold = pickStudentLoanThreshold(options, studentLoanThreshold1, studentLoanThreshold2);
        // studentLoanFor returns 0 unless the option is on; otherwise 9% of gross income above the
        // chosen threshold, rounded to whole units, e.g. 2020 plan Two on 30000: 3425 * 0.09 =
        // 308.25 gives 308.
        studentLoan = studentLoanFor(options, grossIncome, studentLoanThreshold, 0.09);

        // Reduce the allowance over the income limit
        applyLimit(grossIncome, incomeLimit, thisAllowance, "Personal limit");

        // Total allowance less any K code amount
        totalAllowance = ResultItem.sum(results) - options.kCodeAmount();

        // Figure up the income over which tax is owed
        double taxableIncome = getTaxableIncome();

        // Through the tax bands
        for (TaxBandImpl taxBand : upperBands) {

            // If there is no income remaining leave the bands
            if (taxableIncome <= 0)
                break;

            // Each band takes up to its width from what is left, e.g. 2020 taxable income 50000
            // puts 37500 at 20% and 12500 at 40%, leaving the 45% band at 0.
            taxBand.setAmountUsed(Math.min(taxableIncome, taxBand.bandWidth()));
            // amountUsed returns the amount just set, so this moves the remainder on to the
            // next band.
            taxableIncome -= taxBand.amountUsed();
        }

        // Go through the ni bands
        double nationalInsuranceIncome = grossIncome - niThreshold;
        // Ages of 65 and over, including P and Y codes through ageRange, leave every NI band at
        // 0.
        if (!paysNationalInsurance(options)) nationalInsuranceIncome = 0;

        // Unlike tax, NI starts from gross income less niThreshold with no allowance, pension or K
        // code applied, e.g. 2020 gross 30000 puts 20484 at 12%, giving 2458.08.
        for (TaxBandImpl taxBand : nationalInsuranceBands) {

            // If there is no income remaining leave the bands
            if (nationalInsuranceIncome <= 0)
                break;

            taxBand.setAmountUsed(Math.min(nationalInsuranceIncome, taxBand.bandWidth()));
            nationalInsuranceIncome -= taxBand.amountUsed();
        }

        // Work out the relief on the pension deduction from the tax bands
        pensionRelief = pensionReliefFrom(maxPensionRelief, pensionDeduction = pensionDeductionFor(options, grossIncome), upperBands);
    }

    /**
     * Tapers an allowance by one unit for every two of income over limit, cutting the excess to a
     * whole number and halving it by integer division, and floors the result at zero. Any non-zero
     * change is listed in results, where it counts toward totalAllowance, and the reduced
     * allowance is returned. Example, 2020, income 110001, allowance 12500: the excess 10001
     * halves to 5000, so an item of -5000 is listed and 7500 returned.
     */
    private double applyLimit(double income, double limit, double allowance, String item) {
        // A limit of 0 turns the taper off, and income exactly at the limit loses nothing.
        if (limit > 0 && income > limit) {
            int earningsOver = (int) (income - limit);
            earningsOver = earningsOver / 2;
            double earningsAllowed = allowance - earningsOver;
            // E.g. income 150000 over 100000 halves to 25000, more than an allowance of 12500, so
            // the floor limits the loss to 12500.
            if (earningsAllowed < 0)
                earningsAllowed = 0;
            earningsAllowed -= allowance;
            // A zero change adds no item, so results only lists real reductions.
            if (earningsAllowed != 0) {
                results.add(new ResultItem(earningsAllowed, item));
            }
            allowance += earningsAllowed;
        }
        return allowance;
    }

    /**
     * Computes the tax relief on a pension deduction from the tax bands it was paid out of
     *
     * @param bands The tax bands
     * @return The pension relief
     */
    private static double pensionReliefFrom(double max, double amount, TaxBandImpl[] bands) {
        // A deduction of zero or less gives no relief.
        if (amount <= 0) return 0;

        double result = 0.0;
        double remaining = amount;
        // Walks from the top band down, since each year's rates rise with the index, stopping once
        // the deduction is spent.
        for (int index = bands.length - 1; index >= 0 && remaining > 0; index--) {
            TaxBand taxBand = bands[index];
            // A band can absorb at most its after-tax amount, amountUsed times (1 - rate), and a
            // band no income reached absorbs 0, so relief starts in the highest band that income
            // filled.
            double deduction = Math.min(taxBand.amountAfterTax(), remaining);
            remaining -= deduction;
            // Relief is the tax on the gross income the absorbed part stands for: 3000 from a 40%
            // band gives 3000 * 0.4 / 0.6 = 2000.
            result += deduction * taxBand.bandMultiplier();
        }
        // The sum is capped at max before rounding to two decimals.
        return ((double) Math.round(Math.min(max, result) * 100)) / 100;
    }

    /**
     * Plan Two uses the second threshold when the year has a positive one, which 2008 to 2012 do
     * not; no plan or any other plan uses the first, so plan Two in 2008 uses 15000.
     */
    private double pickStudentLoanThreshold(TaxSummary options, double studentLoanThreshold1, double studentLoanThreshold2) {
        if (options.studentLoanPlan() == null) {
            return studentLoanThreshold1;
        }
        final double studentLoanThreshold;
        switch (options.studentLoanPlan()) {
            case Two:
                if (studentLoanThreshold2 <= 0) {
                    studentLoanThreshold = studentLoanThreshold1;
                } else {
                    studentLoanThreshold = studentLoanThreshold2;
                }
                break;
            default:
                studentLoanThreshold = studentLoanThreshold1;
                break;
        }
        return studentLoanThreshold;
    }

    /**
     * Each call builds new band objects and a new results list, so repeated calls, as in the
     * reverse search, never share amounts between results.
     */
    public static TaxResult create(TaxSummary options, double grossIncome) throws TaxCalculationException, TaxCodeException, TaxInternalException {
        return new YearTaxResult(options, grossIncome);
    }
}

package com.fendatia.tax.calculations;

/**
 * The subclass constructor must fill the band arrays and totals. Accessors that loop over
 * upperBands or basicBands fail while these are null.
 */
public abstract class AbstractTaxResult implements TaxResult {
    private final double grossIncome;
    final TaxSummary options;
    double personalAllowance;
    TaxBandImpl[] upperBands;
    double studentLoan;
    TaxBandImpl[] basicBands;
    double pensionDeduction;
    double taxable;



    /**
     * Works out the pension deduction, either a fixed amount or a share of the gross income
     *
     * @param options     The user tax options
     * @param grossIncome The gross income
     * @return The pension deduction
     */
    static double baseAllowance(TaxSummary options, double grossIncome) {
        // A fixed amount is rounded to pence. A positive pensionRate replaces it, capped at 1,
        // e.g. 30000 at 0.05 gives 1500.00.
        double baseAllowance = 0;
        if (options.salary() > 0) {
            baseAllowance = Math.round(options.salary() * 100);
            baseAllowance = baseAllowance / 100;
        }
        if (options.pensionRate() > 0) {
            double pensionAmount = options.pensionRate() > 1 ? 1 : options.pensionRate();
            baseAllowance = Math.round(grossIncome * pensionAmount * 100);
            baseAllowance = baseAllowance / 100;
        }
        return baseAllowance;
    }

    /**
     * Student loan is calculated on all personal earnings over a specific value
     *
     * @param options     The user tax options
     * @param grossIncome The gross income
     * @param limit       The limit over which to calculate income owed
     * @param percentage  The percentage to apply
     * @return The repayments over and above the limit, 0 otherwise
     */
    static double relief(TaxSummary options, double grossIncome, double limit, double percentage) {
        // Applies only when studentLoan() is true. Rounds to whole pounds, e.g. (20000 - 18935) *
        // 0.09 = 95.85 gives 96.
        if (options.studentLoan()) {
            grossIncome -= limit;
            if (grossIncome > 0) {
                return Math.round(grossIncome * percentage);
            }
        }
        return 0;
    }

    AbstractTaxResult(TaxSummary options, double grossIncome) {
        this.options = options;
        this.grossIncome = grossIncome;
    }

    boolean isBasicRate(TaxSummary options) {
        // Ages of 65 and over, including P and Y codes, are not basic rate, and their basicBands
        // stay empty.
        return options.ageRange() < 65;
    }


    // ***********************************************
    // INCOME CALCULATIONS
    // ***********************************************

    /**
     * @return The total deductions
     */
    @Override
    public double totalDeductions() {
        // The sum of tax, national insurance, student loan and pension deduction.
        return taxDue() + nationalInsurance() + studentLoan + pensionDeduction;
    }

    /**
     * @return The student loan repayment
     */
    @Override
    public double studentLoanRepayment() {
        return studentLoan;
    }



    // ****************************************
    // ACCESS TO BANDS USED FOR CALCULATION
    // ****************************************

    /**
     * @return The options passed
     */
    @Override
    public TaxSummary summary() {
        return options;
    }

    /**
     * @return The relief worked out on the pension deduction
     */
    @Override
    public double pensionRelief() {
        return personalAllowance;
    }



    /**
     * @return The bands used to work out the amount of income which is tax
     */
    @Override
    public TaxBand[] taxBands() {
        return upperBands;
    }

    /**
     * @return The pension deduction
     */
    @Override
    public double pensionDeduction() {
        return pensionDeduction;
    }

    /**
     * @return The gross income less the total deductions
     */
    @Override
    public double netIncome() {
        return grossIncome - totalDeductions();
    }

    /**
     * @return The bands used to work out the amount of income which is national insurance
     */
    @Override
    public TaxBand[] nationalInsuranceBands() {
        return basicBands;
    }

    /**
     * @return The total allowance
     */
    @Override
    public double totalAllowance() {
        return taxable;
    }

    /**
     * @return The national insurance due
     */
    @Override
    public double nationalInsurance() {
        double totalLimit = 0;
        for (TaxBand taxBand : basicBands) {
            totalLimit += taxBand.bandLimit();
        }
        return totalLimit;
    }

    /**
     * @return The gross income
     */
    @Override
    public double grossIncome() {
        return grossIncome;
    }

    public double getTaxableIncome() {
        // Negative when the allowance exceeds income; the band loops then stop at once.
        return grossIncome - taxable;
    }


    /**
     * @return The tax owed during the year
     */
    @Override
    public double taxDue() {
        double total = 0;
        for (TaxBand taxBand : upperBands) {
            total += taxBand.bandLimit();
        }
        return total;
    }

}

package com.fendatia.tax.calculations;

/**
 * The subclass constructor must fill the band arrays and totals. Accessors that loop over
 * upperBands or nationalInsuranceBands fail while these are null.
 */
public abstract class AbstractTaxResult implements TaxResult {
    private final double grossIncome;
    final TaxSummary options;
    double pensionRelief;
    TaxBandImpl[] upperBands;
    double studentLoan;
    TaxBandImpl[] nationalInsuranceBands;
    double pensionDeduction;
    double totalAllowance;



    /**
     * Works out the pension deduction, either a fixed amount or a share of the gross income
     *
     * @param options     The user tax options
     * @param grossIncome The gross income
     * @return The pension deduction
     */
    static double pensionDeductionFor(TaxSummary options, double grossIncome) {
        // A fixed amount is rounded to pence. A positive pensionRate replaces it, capped at 1,
        // e.g. 30000 at 0.05 gives 1500.00.
        double pensionDeduction = 0;
        if (options.pensionAmount() > 0) {
            pensionDeduction = Math.round(options.pensionAmount() * 100);
            pensionDeduction = pensionDeduction / 100;
        }
        if (options.pensionRate() > 0) {
            double pensionRate = options.pensionRate() > 1 ? 1 : options.pensionRate();
            pensionDeduction = Math.round(grossIncome * pensionRate * 100);
            pensionDeduction = pensionDeduction / 100;
        }
        return pensionDeduction;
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
    static double studentLoanFor(TaxSummary options, double grossIncome, double limit, double percentage) {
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

    boolean paysNationalInsurance(TaxSummary options) {
        // Ages of 65 and over, including P and Y codes, pay none, and their nationalInsuranceBands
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
        return pensionRelief;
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
        return nationalInsuranceBands;
    }

    /**
     * @return The total allowance
     */
    @Override
    public double totalAllowance() {
        return totalAllowance;
    }

    /**
     * @return The national insurance due
     */
    @Override
    public double nationalInsurance() {
        double total = 0;
        for (TaxBand taxBand : nationalInsuranceBands) {
            total += taxBand.bandTax();
        }
        return total;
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
        return grossIncome - totalAllowance;
    }


    /**
     * @return The tax owed during the year
     */
    @Override
    public double taxDue() {
        double total = 0;
        for (TaxBand taxBand : upperBands) {
            total += taxBand.bandTax();
        }
        return total;
    }

}

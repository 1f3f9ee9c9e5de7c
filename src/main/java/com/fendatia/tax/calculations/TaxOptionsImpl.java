/*
 * Mutable holder of the user's tax options, read by the calculation through TaxSummary. Setters
 * store values as given, except setTaxCode, which trims the code, turns a blank one into null and
 * caches its last letter and whether it is a K code. personalAllowance, kCodeAmount and ageRange
 * work from that cached letter and the code's numeric part, so setTaxCode must run before they are
 * read.
 */
package com.fendatia.tax.calculations;

/**
 * A class to hold all the options.
 *
 */
public final class TaxOptionsImpl implements TaxSummary {

    private int age;
    private float daysPerWeek;
    private float hoursPerWeek;
    private StudentLoanPlan studentLoanPlan;

    private double pensionAmount;
    private double pensionRate;
    private boolean studentLoan;
    private String taxCode;
    private String taxCodeLetter;
    private int taxYear;
    private boolean blind;
    private boolean kCode;

    /**
     * Returns the final letter only when it is K, L, P, T or Y and the code has at least two
     * characters, so "L" alone or "1185X" give null.
     */
    private static String extractLetter(String taxCode) {
        if (taxCode == null) return null;
        if (taxCode.length() < 2) return null;
        final char c = taxCode.charAt(taxCode.length() - 1);
        if (c != 'K' && c != 'L' && c != 'P' && c != 'T' && c != 'Y')
            return null;
        return taxCode.substring(taxCode.length() - 1, taxCode.length());
    }


    /**
     * Parses everything before the last character as an integer and multiplies it by ten, adding 9
     * when part is set: 1185L gives 11850 or 11859. A number of 0 gives 0 either way; a negative
     * number or a non-digit throws TaxCodeException.
     */
    private double parseNumber(boolean part) throws TaxCodeException {
        String taxNumber = taxCode.substring(0, this.taxCode.length() - 1);
        int baseTax;
        try {
            baseTax = Integer.parseInt(taxNumber);
        } catch (NumberFormatException e) {
            throw new TaxCodeException(String.format("Sorry %s is not a valid taxcode", taxCode));
        }
        if (baseTax < 0)
            throw new TaxCodeException("Taxcode must be positive");
        double result;
        if (baseTax == 0) {
            result = 0d;
        } else {
            result = (baseTax * 10);
            if (part) result += 9;
        }

        return result;
    }

    private String getTaxCodeLetter() {
        return taxCodeLetter;
    }

    @Override
    public StudentLoanPlan studentLoanPlan() {
        return studentLoanPlan;
    }


    /**
     * Sets the fixed pension amount
     *
     * @param pensionAmount pension amount
     */
    public void setPensionAmount(double pensionAmount) {
        this.pensionAmount = pensionAmount;
    }

    public void setDaysPerWeek(float daysPerWeek) {
        this.daysPerWeek = daysPerWeek;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setStudentLoanPlan(StudentLoanPlan studentLoanPlan) {
        this.studentLoanPlan = studentLoanPlan;
    }


    /**
     * Trimming first means " 1185L " keeps its letter, and an all-blank code is treated as no
     * code.
     */
    public void setTaxCode(String taxCode) {
        if (taxCode != null) {
            String s = taxCode.trim();
            if (s.length() == 0) {
                s = null;
            }
            taxCode = s;
        }
        this.taxCodeLetter = extractLetter(taxCode);
        // kCode is worked out once here, and kCodeAmount and personalAllowance read it without
        // looking at the code again.
        kCode = getTaxCodeLetter() != null && getTaxCodeLetter().charAt(0) == 'K';
        this.taxCode = taxCode;
    }


    public void setBlind(boolean blind) {
        this.blind = blind;
    }

    @Override
    public float hoursPerWeek() {
        return hoursPerWeek;
    }

    public void setPensionRate(double pensionRate) {
        this.pensionRate = pensionRate;
    }

    public void setHoursPerWeek(float hoursPerWeek) {
        this.hoursPerWeek = hoursPerWeek;
    }

    public void setTaxYear(int taxYear) {
        this.taxYear = taxYear;
    }

    public void setStudentLoan(boolean studentLoan) {
        this.studentLoan = studentLoan;
    }

    @Override
    public double pensionRate() {
        return pensionRate;
    }


    @Override
    public float daysPerWeek() {
        return daysPerWeek;
    }

    /**
     * Returns the K amount from the taxcode
     *
     * @return The K amount
     * @throws TaxCodeException If the K amount cannot be obtained
     */
    @Override
    public double kCodeAmount() throws TaxCodeException {
        if (kCode) {
            return parseNumber(false);
        } else {
            return 0;
        }
    }

    @Override
    public int ageRange() {
        // A P or Y letter replaces the stored age, P giving 65 and Y giving 75, so such codes get
        // age allowances and, through paysNationalInsurance, pay no national insurance.
        String taxCodeLetter = getTaxCodeLetter();
        if (taxCodeLetter != null) {
            char code = taxCodeLetter.charAt(0);
            if (code == 'P') return 65;
            if (code == 'Y') return 75;
        }
        return age;
    }

    @Override
    public boolean studentLoan() {
        return studentLoan;
    }

    /**
     * Returns -1 when there is no code. An all-numeric code is the allowance itself, e.g. "12500".
     * A K code gives 0, with its amount coming from kCodeAmount. Other codes give the number
     * times ten plus 9, e.g. "1185L" gives 11859.
     */
    @Override
    public double personalAllowance() throws TaxCodeException {
        if (taxCode == null) return -1;
        if (taxCode.length() == 0) return -1;
        try {
            // Double.parseDouble also accepts forms such as "1e3" or "12500.5", which are taken as
            // the allowance as they stand.
            return Double.parseDouble(taxCode);
        } catch (NumberFormatException e) {
            if (getTaxCodeLetter() == null) {
                throw new TaxCodeException("Only taxcodes ending in L,P,Y,T,K are supported");
            }
            return kCode ? 0 : parseNumber(true);
        }
    }

    @Override
    public int taxYear() {
        return taxYear;
    }

    @Override
    public boolean blind() {
        return blind;
    }

    @Override
    public String taxCode() {
        // Only the display text falls back; the stored code stays null, which personalAllowance
        // reports as -1.
        return taxCode == null ? "Default taxcode" : taxCode;
    }

    @Override
    public double pensionAmount() {
        return pensionAmount;
    }

}

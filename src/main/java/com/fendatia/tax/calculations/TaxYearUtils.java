package com.fendatia.tax.calculations;

import java.util.Calendar;
import java.util.GregorianCalendar;

public final class TaxYearUtils {
    /**
     * Returns the current tax year
     *
     * @return The tax year
     */
    public static int currentTaxYear() {
        final GregorianCalendar today = new GregorianCalendar();
        return taxYearOf(today);
    }

    /**
     * Returns the tax year for a date
     *
     * @return The tax year for a certain date
     */
    public static int taxYearOf(GregorianCalendar date) {
        // Copies only the date, dropping the time of day.
        final GregorianCalendar taxYear = new GregorianCalendar(
                date.get(Calendar.YEAR),
                date.get(Calendar.MONTH),
                date.get(Calendar.DAY_OF_MONTH)
        );
        // Shifting by 270 days moves 6 April onward into the next calendar year and keeps 5 April
        // in this one, in leap years too, so the result is the year in which the tax year starts.
        taxYear.add(Calendar.DAY_OF_YEAR, 270);

        return taxYear.get(Calendar.YEAR) - 1;
    }
}

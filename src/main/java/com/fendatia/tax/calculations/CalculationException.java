/*
 * Checked exception with a message; TaxCodeException extends it for tax code errors.
 */
package com.fendatia.tax.calculations;

public class CalculationException extends Exception {

    public CalculationException(String message) {
        super(message);
    }

}

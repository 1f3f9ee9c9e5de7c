/*
 * Signals a tax code that cannot be parsed or is unsupported.
 */
package com.fendatia.tax.calculations;

public final class TaxCodeException extends CalculationException {

    TaxCodeException(String message) {
        super(message);
    }

}

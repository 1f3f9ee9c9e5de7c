/*
 * Calculation error that only code in the calculations package can construct.
 */
package com.fendatia.tax.calculations;

public final class TaxCalculationException extends CalculationException {

   TaxCalculationException(String message) {
      super(message);
   }
   
}

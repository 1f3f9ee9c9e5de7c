/*
 * Package-private calculation error type that only this package can see or create.
 */
package com.fendatia.tax.calculations;

final class TaxInternalException extends CalculationException {

   TaxInternalException(String message) {
      super(message);
   }
   
}

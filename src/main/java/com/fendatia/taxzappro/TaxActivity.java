package com.fendatia.taxzappro;

/**
 * The pro edition's main screen: the calculator with its licence checked at start.
 */
public final class TaxActivity extends com.fendatia.tax.TaxActivity {

	public TaxActivity() {
		super(true);
	}

}

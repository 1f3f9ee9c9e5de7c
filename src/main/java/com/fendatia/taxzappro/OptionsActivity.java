package com.fendatia.taxzappro;

/**
 * The options screen that TaxActivity starts.
 */
public final class OptionsActivity extends com.fendatia.tax.OptionsActivity {
}

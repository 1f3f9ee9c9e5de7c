package com.fendatia.taxzappro;

/**
 * The graph screen that TaxActivity starts.
 */
public final class GraphActivity extends com.fendatia.tax.GraphActivity {
}

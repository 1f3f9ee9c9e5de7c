package com.fendatia.views;

/**
 * Marks a screen that shows calculation results. TaxActivity implements it; nothing calls it, so
 * it has no members.
 */
public interface CalculationListener {
}

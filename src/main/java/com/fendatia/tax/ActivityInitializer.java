package com.fendatia.tax;

import android.app.Activity;

import com.fendatia.tax.calculations.RunTracker;
import com.fendatia.tax.calculations.TaxCalculator;

public final class ActivityInitializer {

	/**
	 * Hands the run tracker to TaxCalculator, whose reverse search by Net counts its runs through
	 * the listener.
	 */
	public static void setup(Activity activity) {
		TaxCalculator.listener = RunTracker.INSTANCE;
	}

}

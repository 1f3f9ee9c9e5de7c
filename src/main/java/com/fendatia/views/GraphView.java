/*
 * Each draw rebuilds the options from the saved settings, sets the static year on them, computes
 * one result for every STEPS-th part of TOP_GROSS, and then maps each pair of neighbouring results
 * to pixels. Because year is static, every GraphView shares it, and it must be set before the view
 * draws; until then it is 0. Settings and size are read anew on each draw, so the next draw picks
 * up changed options or a new view size. One failing calculation cancels the whole picture.
 */
package com.fendatia.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fendatia.tax.calculations.BandInterpolator;
import com.fendatia.tax.calculations.CalculationException;
import com.fendatia.tax.calculations.ErrorToaster;
import com.fendatia.tax.calculations.TaxOptionsImpl;
import com.fendatia.tax.calculations.TaxResult;
import com.fendatia.tax.calculations.TaxSettings;
import com.fendatia.tax.calculations.YearTaxResult;

/**
 * Draws net income, tax and NI against gross income, from 0 to TOP_GROSS, for the saved settings
 * and the year last passed to setYear.
 */
public final class GraphView extends View {

	/**
	 * Also the top of the amount axis, so gross and the figures drawn against it share one scale.
	 */
	private static final float TOP_GROSS = 150000;

	/**
	 * 150 steps give 151 points 1,000 apart: point n is 150000 * n / 150, so n = 40 is 40,000.
	 */
	private static final int STEPS = 150;

	private static final int NET_COLOUR = Color.rgb(0x2E, 0x7D, 0x32);
	private static final int TAX_COLOUR = Color.rgb(0xC6, 0x28, 0x28);
	private static final int NI_COLOUR = Color.rgb(0x15, 0x65, 0xC0);

	/**
	 * Shared by every GraphView; a view drawn before setYear uses year 0.
	 */
	private static int year;

	private final Paint paint = new Paint();

	public GraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(3);
	}

	public static void setYear(int taxYear) {
		year = taxYear;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Built anew on each draw, so options saved since the last draw show at once.
		TaxOptionsImpl options = TaxSettings.INSTANCE.buildSummary();
		options.setTaxYear(year);

		TaxResult[] results = new TaxResult[STEPS + 1];
		try {
			// The multiplication comes before the division, so each point falls on a whole
			// multiple of 1,000.
			for (int n = 0; n <= STEPS; n++) {
				results[n] = YearTaxResult.create(options, TOP_GROSS * n / STEPS);
			}
		} catch (CalculationException e) {
			ErrorToaster.showError(getContext(), e);
			return;
		}

		// Gross maps to x through the first range and an amount to y through the second, with 0 at
		// the bottom.
		BandInterpolator map = new BandInterpolator();
		map.setInputMin(0);
		map.setInputMax(TOP_GROSS);
		map.setOutputLow(0);
		// Width and height are read at draw time; on a 300 by 600 view, gross 40,000 gives x = 300
		// * 40000 / 150000 = 80, and an amount a gives y = 600 - 600 * a / 150000.
		map.setOutputHigh(getWidth());
		map.setSecondInputMin(0);
		map.setSecondInputMax(TOP_GROSS);
		map.setSecondOutputLow(getHeight());
		map.setSecondOutputHigh(0);

		for (int n = 1; n <= STEPS; n++) {
			TaxResult from = results[n - 1];
			TaxResult to = results[n];
			float x0 = map.interpolate((float) from.grossIncome());
			float x1 = map.interpolate((float) to.grossIncome());
			drawSegment(canvas, map, x0, x1, from.netIncome(), to.netIncome(), NET_COLOUR);
			drawSegment(canvas, map, x0, x1, from.taxDue(), to.taxDue(), TAX_COLOUR);
			drawSegment(canvas, map, x0, x1, from.nationalInsurance(), to.nationalInsurance(), NI_COLOUR);
		}
	}

	/**
	 * One Paint is shared, so its colour is set before every line. Both x values arrive already
	 * mapped; only the two amounts go through the second range.
	 */
	private void drawSegment(Canvas canvas, BandInterpolator map, float x0, float x1, double from, double to, int colour) {
		paint.setColor(colour);
		canvas.drawLine(x0, map.interpolateSecond((float) from), x1, map.interpolateSecond((float) to), paint);
	}

}

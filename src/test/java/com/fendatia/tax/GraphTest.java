/*
 * openGraph presses the main screen's graph button, checks the intent it starts, builds that
 * activity from the intent and draws its graph view onto a bitmap canvas of fixed size. The tests
 * then read the lines that Robolectric's ShadowCanvas recorded and compare them with results
 * worked out directly through YearTaxResult from the same saved settings.
 */
package com.fendatia.tax;

import static com.fendatia.tax.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.fendatia.tax.activities.TaxView;
import com.fendatia.tax.calculations.TaxOptionsImpl;
import com.fendatia.tax.calculations.TaxResult;
import com.fendatia.tax.calculations.TaxSettings;
import com.fendatia.tax.calculations.YearTaxResult;
import com.fendatia.taxzapfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

/** The graph of a tax year. */
@RunWith(RobolectricTestRunner.class)
public class GraphTest {

	private static Canvas openGraph(TaxView activity) {
		activity.findViewById(R.id.graphButton).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Even the free edition's button starts the pro package's GraphActivity class.
		assertEquals(com.fendatia.taxzappro.GraphActivity.class.getName(), intent.getComponent().getClassName());
		View graph = Robolectric.buildActivity(com.fendatia.taxzappro.GraphActivity.class, intent).setup().get()
				.findViewById(R.id.graphView);
		// Measuring and laying out are needed before drawing, so that the view's width and height
		// are 300 and 600 when onDraw reads them.
		graph.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		graph.layout(0, 0, 300, 600);
		Canvas canvas = new Canvas(Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888));
		graph.draw(canvas);
		return canvas;
	}

	@Test
	public void graphButtonDrawsNetTaxAndNiOfTheSelectedYear() throws Exception {
		TaxView activity = start();
		// Picks 2015 on the main screen; the graph is expected to draw that year, not the default
		// one.
		year(activity, 2015);
		ShadowCanvas drawn = shadowOf(openGraph(activity));

		// three lines of 150 steps of £1,000 each: net, tax and NI in turn
		assertEquals(450, drawn.getLinePaintHistoryCount());
		TaxOptionsImpl options = TaxSettings.INSTANCE.buildSummary();
		options.setTaxYear(2015);
		TaxResult at40000 = YearTaxResult.create(options, 40000);
		ShadowCanvas.LinePaintHistoryEvent net = drawn.getDrawnLine(3 * 39);
		ShadowCanvas.LinePaintHistoryEvent tax = drawn.getDrawnLine(3 * 39 + 1);
		// 300 * 40000 / 150000 = 80.
		assertEquals(80, net.stopX, 0.01);
		// y is flipped so that zero sits at the bottom, at 600.
		assertEquals(600 - 600 * at40000.netIncome() / 150000, net.stopY, 0.01);
		assertEquals(600 - 600 * at40000.taxDue() / 150000, tax.stopY, 0.01);
		assertNotEquals(net.paint.getColor(), tax.paint.getColor());
	}

	@Test
	public void graphShowsACalculationErrorAsAToast() {
		TaxView activity = start();
		// Saved after the main screen has started but before the graph opens, so the graph's own
		// calculation meets the bad code.
		setting("defaultTaxCode", "1257X");
		ShadowCanvas drawn = shadowOf(openGraph(activity));
		// The failure stops drawing before any line is made.
		assertEquals(0, drawn.getLinePaintHistoryCount());
		assertEquals("Only taxcodes ending in L,P,Y,T,K are supported", ShadowToast.getTextOfLatestToast());
	}
}

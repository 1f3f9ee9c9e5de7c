/*
 * The free edition opens some features for a few runs and then shows the pitch_3 upgrade dialog,
 * naming the feature. Each start() begins a new run, so a loop of starts walks a feature through
 * its free runs and the next start reaches the block. A feature is counted at most once per run
 * however often it is used. Where a feature is blocked, the tests also check what the screen shows
 * instead: hidden detail, zero figures or absolute figures.
 */
package com.fendatia.tax;

import static com.fendatia.tax.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TableLayout;

import com.fendatia.tax.activities.TaxView;
import com.fendatia.taxzapfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/**
 * The jobs behind the licence: breakdowns, reverse calculation, percentages,
 * baseline, upgrade and the pro start. A run is an app start.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

	/**
	 * Positions in the valueType spinner used by these tests.
	 */
	private static final int VALUE_NET = 1, VALUE_TAX = 2;

	/**
	 * The dialog's message is pitch_3 formatted with the feature's name.
	 */
	private static void assertUpgradeDialog(String feature) {
		AlertDialog dialog = dialog();
		assertTrue(dialog.isShowing());
		assertEquals(string(R.string.pitch_3, feature), message(dialog));
	}

	/**
	 * Strips the pound sign, spaces and commas: "£ 30,000.00" gives 30000.0, and "+£ 10,000.00"
	 * gives +10000.00, which parseDouble accepts.
	 */
	private static double amount(String shown) {
		return Double.parseDouble(shown.replaceAll("[£ ,]", ""));
	}

	@Test
	public void taxAndPensionRowsExpandIntoTheirStripedDetail() {
		// Saved before the start, so the first calculation already includes it.
		setting("pensionContrib", "1000");
		TaxView activity = start();
		type(activity, "30000");
		assertEquals(View.GONE, activity.findViewById(R.id.taxLevel1).getVisibility());

		activity.findViewById(R.id.taxTotalRow).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.taxLevel1).getVisibility());
		// (30,000 - 12,500) at 20% is 3,500; a breakdown row shows its label and figure as hints.
		assertEquals(" £ 17,500.00 @ 20%", hint(activity, R.id.taxL1LB));
		assertEquals("£ 3,500.00", hint(activity, R.id.taxL1));
		assertEquals(View.GONE, activity.findViewById(R.id.taxLevel2).getVisibility());

		// 1,250 is the 1,000 the person pays divided by 0.8, of which the remaining 250 is shown
		// as HMRC's share.
		assertEquals("£ 1,250.00", text(activity, R.id.pensionTotal));
		activity.findViewById(R.id.pensionRow).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pensionRowYou).getVisibility());
		assertEquals("£ 1,000.00", hint(activity, R.id.pensionYou));
		assertEquals("£ 250.00", hint(activity, R.id.pensionHMRC));

		TableLayout table = activity.findViewById(R.id.breakdownTable);
		int last = 0;
		// Only visible rows are compared, so the stripes alternate over what is shown. Each
		// visible row must have a ColorDrawable background, and since last starts at 0, the first
		// row must not be colour 0.
		for (int n = 0; n < table.getChildCount(); n++) {
			View row = table.getChildAt(n);
			if (row.getVisibility() == View.VISIBLE) {
				int colour = ((ColorDrawable) row.getBackground()).getColor();
				assertNotEquals(last, colour);
				last = colour;
			}
		}

		// A second tap on the same row collapses its detail again.
		activity.findViewById(R.id.taxTotalRow).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.taxLevel1).getVisibility());
	}

	@Test
	public void niBreakdownOpensInTheFirstTwoRunsAndNeedsALicenceInTheThird() {
		for (int run = 1; run <= 2; run++) {
			TaxView activity = start();
			type(activity, "30000");
			activity.findViewById(R.id.niTotalRow).performClick();
			assertEquals(View.VISIBLE, activity.findViewById(R.id.niLevel1).getVisibility());
			// The NI detail opens on both free runs.
			assertEquals(" £ 20,484.00 @ 12%", hint(activity, R.id.niL1LB));
			// further taps in the same run are not counted again
			activity.findViewById(R.id.niTotalRow).performClick();
			activity.findViewById(R.id.niTotalRow).performClick();
		}
		// Neither run, nor any extra tap, raised a prompt.
		assertNull(dialog());

		TaxView activity = start();
		type(activity, "30000");
		activity.findViewById(R.id.niTotalRow).performClick();
		// The third run is blocked: the dialog names the feature and the detail stays hidden.
		assertUpgradeDialog("NI breakdown");
		assertEquals(View.GONE, activity.findViewById(R.id.niLevel1).getVisibility());
	}

	@Test
	public void reverseNetFindsTheGrossInTheFirstTwoRunsAndNeedsALicenceInTheThird() {
		for (int run = 1; run <= 2; run++) {
			TaxView activity = start();
			select(activity, R.id.valueType, VALUE_NET);
			type(activity, "24041.92");
			// The reverse search lands within 0.5 of 30,000. The net it finds is never below the
			// typed one and is at most about 0.58 above it.
			assertEquals(30000, amount(text(activity, R.id.gross)), 0.5);
			double net = amount(text(activity, R.id.net));
			assertTrue(net >= 24041.92 && net < 24042.5);
		}
		assertNull(dialog());

		TaxView activity = start();
		select(activity, R.id.valueType, VALUE_NET);
		type(activity, "24041.92");
		assertUpgradeDialog("Net");
		// When blocked, no gross is found and the gross shows as zero.
		assertEquals("£ 0.00", text(activity, R.id.gross));
	}

	@Test
	public void reverseTaxNeedsALicenceAtOnce() {
		TaxView activity = start();
		type(activity, "3500");
		// Choosing Tax as the value type recalculates at once, so the block comes on its first use
		// and needs no second typing.
		select(activity, R.id.valueType, VALUE_TAX);
		assertUpgradeDialog("reverse Tax");
		assertEquals("£ 0.00", text(activity, R.id.gross));
		assertEquals("£ 0.00", text(activity, R.id.net));

		// Not right now goes back to the gross
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// After Not right now, the typed 3,500 is read as a gross again.
		assertEquals("£ 3,500.00", text(activity, R.id.gross));
	}

	@Test
	public void percentageOfGrossShowsPercentagesAndPitchesFromTheThirdRun() {
		for (int run = 1; run <= 3; run++) {
			TaxView activity = start();
			type(activity, "30000");
			((RadioGroup) activity.findViewById(R.id.rgOutput)).check(R.id.riPercentageOfGross);
			assertEquals("100.0 %", text(activity, R.id.gross));
			// 24,041.92 / 30,000 = 80.14%, shown to one decimal place.
			assertEquals("80.1 %", text(activity, R.id.net));
			// Only the first two runs are free of dialogs. The third still shows the percentages
			// but also pitches the upgrade, which the checks after the loop read.
			if (run < 3) {
				assertNull(dialog());
			}
		}
		AlertDialog pitch = dialog();
		assertTrue(pitch.isShowing());
		assertEquals(string(R.string.pitch_3_title), shadowOf(pitch).getTitle().toString());
		assertEquals(string(R.string.pitch_3, "Percentage of Gross breakdown"), message(pitch));
	}

	@Test
	public void baselineTurnsFiguresIntoDifferencesUntilClearedAndNeedsALicenceInTheThirdRun() {
		TaxView activity = null;
		for (int run = 1; run <= 2; run++) {
			activity = start();
			type(activity, "30000");
			shadowOf(activity).clickMenuItem(R.id.menuSetBaseline);
			type(activity, "40000");
			// Figures become differences from the 30,000 baseline: +10,000 gross and +2,000 tax,
			// which is 10,000 at 20%.
			assertEquals("+£ 10,000.00", text(activity, R.id.gross));
			assertEquals("+£ 2,000.00", text(activity, R.id.totalTaxDetail));
			assertEquals(string(R.string.baselineComparisonSet, "£ 30K Annually"), text(activity, R.id.resultsLabel));
		}
		// While a baseline is set, the menu offers Clear instead of Set.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.menuSetBaseline).isVisible());
		assertTrue(menu.findItem(R.id.menuClearBaseline).isVisible());

		shadowOf(activity).clickMenuItem(R.id.menuClearBaseline);
		// Clearing brings back the absolute figures and the default label.
		assertEquals("£ 40,000.00", text(activity, R.id.gross));
		assertEquals(string(R.string.baselineDefaultMessage), text(activity, R.id.resultsLabel));

		activity = start();
		type(activity, "30000");
		shadowOf(activity).clickMenuItem(R.id.menuSetBaseline);
		// In the third run, setting a baseline is blocked, so the next typed gross shows as an
		// absolute figure.
		assertUpgradeDialog("Comparison");
		type(activity, "40000");
		assertEquals("£ 40,000.00", text(activity, R.id.gross));
	}

	@Test
	public void upgradeOpensTheProStorePageFromTheMenuAndFromTheErrorTextAfterALicenceBlock() {
		TaxView activity = start();
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.menuUpGrade).isVisible());
		shadowOf(activity).clickMenuItem(R.id.menuUpGrade);
		assertEquals("market://details?id=com.fendatia.taxzappro",
				shadowOf(activity).getNextStartedActivity().getDataString());

		// A plain input error does not link to the store from the error text.
		type(activity, "-1");
		activity.findViewById(R.id.textError).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());

		select(activity, R.id.valueType, VALUE_TAX);
		// After a licence block, tapping the error text opens the pro store page.
		activity.findViewById(R.id.textError).performClick();
		assertEquals("market://details?id=com.fendatia.taxzappro",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void proStartChecksItsLicenceAndOffersARecheckOnRefusal() {
		com.fendatia.taxzappro.TaxActivity activity =
				Robolectric.buildActivity(com.fendatia.taxzappro.TaxActivity.class).setup().get();
		assertEquals(string(R.string.app_name) + " " + string(R.string.checking_license), activity.getTitle().toString());

		AlertDialog refused = dialog();
		assertTrue(refused.isShowing());
		assertEquals(string(R.string.pitch_2), message(refused));
		assertEquals("Re-Check license", refused.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());

		refused.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		AlertDialog again = dialog();
		assertNotSame(refused, again);
		assertTrue(again.isShowing());
		assertEquals(string(R.string.pitch_2), message(again));
	}
}

/*
 * Each test starts the free edition through App.start, and every start counts as one run. The
 * figures come from typing into the gross field and reading the breakdown after the main looper is
 * idled. They cover the title, the in-house ad's store link, the upgrade prompt that depends on
 * the run count, a worked take-home pay for 2019, and the messages that bad input and a bad saved
 * tax code put in the error text.
 */
package com.fendatia.tax;

import static com.fendatia.tax.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import com.fendatia.tax.activities.TaxView;
import com.fendatia.taxzapfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The free edition's start, and take-home pay from a gross. */
@RunWith(RobolectricTestRunner.class)
public class FreeEditionTest {

	@Test
	public void freeStartShowsTheInHouseAdAndPromptsAnUpgradeFromTheTenthRun() {
		TaxView activity = start();
		// The title is the app name and the free label joined by one space.
		assertEquals(string(R.string.app_name) + " " + string(R.string.free), activity.getTitle().toString());

		View fixedAd = activity.findViewById(R.id.fixedAd);
		assertEquals(View.VISIBLE, fixedAd.getVisibility());
		fixedAd.performClick();
		// Clicking the ad starts a view intent, and this call takes it off Robolectric's list of
		// started activities.
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.fendatia.livefx", store.getDataString());

		// Runs 2 to 9 show no dialog at all; the tenth start is the first to show the pitch_2
		// prompt.
		for (int run = 2; run <= 9; run++) {
			start();
		}
		assertNull(dialog());
		start();
		AlertDialog prompt = dialog();
		assertTrue(prompt.isShowing());
		assertEquals(string(R.string.pitch_2_title), shadowOf(prompt).getTitle().toString());
		assertEquals(string(R.string.pitch_2), message(prompt));
	}

	@Test
	public void grossOf30000In2019ShowsItsTakeHomePayInEachPeriod() {
		TaxView activity = start();
		// The year spinner index here is 2020 - 2019 = 1.
		year(activity, 2019);
		type(activity, "30000");
		assertEquals("£ 30,000.00", text(activity, R.id.gross));
		assertEquals("£ 12,500.00", text(activity, R.id.personalAllowance));
		// (30,000 - 12,500) * 20% = 3,500. The deductions are 3,500 + 2,564.16 = 6,064.16, so net
		// is 30,000 - 6,064.16 = 23,935.84.
		assertEquals("£ 3,500.00", text(activity, R.id.totalTaxDetail));
		assertEquals("£ 2,564.16", text(activity, R.id.totalNI));
		assertEquals("£ 6,064.16", text(activity, R.id.totalDeduct));
		assertEquals("£ 23,935.84", text(activity, R.id.net));
		// The student loan and pension rows stay hidden while neither is set.
		assertEquals(View.GONE, activity.findViewById(R.id.studentLoanRow).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.pensionRow).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.textError).getVisibility());

		((RadioGroup) activity.findViewById(R.id.rgOutput)).check(R.id.riMonth);
		assertEquals("£ 2,500.00", text(activity, R.id.gross));
		// Monthly output divides by 12: 30,000 / 12 = 2,500, and 23,935.84 / 12 = 1,994.653, shown
		// as 1,994.65.
		assertEquals("£ 1,994.65", text(activity, R.id.net));

		// 2,500 Monthly in is the same yearly gross
		select(activity, R.id.inputPeriodSpinner, 1);
		type(activity, "2500");
		((RadioGroup) activity.findViewById(R.id.rgOutput)).check(R.id.riYear);
		assertEquals("£ 30,000.00", text(activity, R.id.gross));
		// Switching back to yearly output shows the same yearly figures as the first typing.
		assertEquals("£ 23,935.84", text(activity, R.id.net));
	}

	@Test
	public void badInputShowsItsMessageInTheErrorText() {
		TaxView activity = start();
		type(activity, "-5");
		assertEquals("You cannot use gross values below 0", text(activity, R.id.textError));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.textError).getVisibility());

		type(activity, "1000000000");
		assertEquals("Cannot display gross values above £ 1,000,000,000.00", text(activity, R.id.textError));

		type(activity, "30000");
		// A valid gross hides the error text again.
		assertEquals(View.GONE, activity.findViewById(R.id.textError).getVisibility());

		// Saved straight to the settings store; the next typing recalculates with it and without a
		// restart.
		setting("defaultTaxCode", "1257X");
		type(activity, "30001");
		assertEquals("Only taxcodes ending in L,P,Y,T,K are supported", text(activity, R.id.textError));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.textError).getVisibility());
		// When the calculation fails, the net shows as zero.
		assertEquals("£ 0.00", text(activity, R.id.net));
	}
}

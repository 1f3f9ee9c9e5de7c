/*
 * The test types a gross, opens options from the menu and checks that the options screen is the
 * pro package's class, started for a result. Edits made through the preferences both save the
 * value and update each preference's title and enabled state. Returning a result to the main
 * screen makes it recalculate from the saved settings, whatever the result code.
 */
package com.fendatia.tax;

import static com.fendatia.tax.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.view.View;
import android.widget.RadioGroup;

import com.fendatia.tax.activities.TaxView;
import com.fendatia.taxzapfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The options screen, and the main screen following its settings. */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

	/**
	 * Setting the text of an EditTextPreference saves it to the shared preferences as well.
	 */
	private static void edit(com.fendatia.tax.OptionsActivity options, String key, String value) {
		((EditTextPreference) options.findPreference(key)).setText(value);
	}

	@Test
	public void settingsChangedInOptionsShowInTheirTitlesAndInTheFigures() {
		TaxView activity = start();
		type(activity, "30000");

		shadowOf(activity).clickMenuItem(R.id.menuShowOptions);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(com.fendatia.taxzappro.OptionsActivity.class.getName(), started.intent.getComponent().getClassName());
		com.fendatia.taxzappro.OptionsActivity options =
				Robolectric.buildActivity(com.fendatia.taxzappro.OptionsActivity.class, started.intent).setup().get();
		// The plan stays disabled until the student loan box is checked.
		assertFalse(options.findPreference("studentLoanPlan").isEnabled());

		edit(options, "defaultTaxCode", "1100L");
		edit(options, "pensionContrib", "5%");
		edit(options, "hoursInWeek", "37.5");
		((CheckBoxPreference) options.findPreference("studentLoan")).setChecked(true);

		assertEquals("Tax code: 1100L", options.findPreference("defaultTaxCode").getTitle().toString());
		// The allowance preference is disabled once a tax code is set.
		assertFalse(options.findPreference("personalAllowance").isEnabled());
		assertEquals("Pension contribution: 5%", options.findPreference("pensionContrib").getTitle().toString());
		assertEquals("Hours a week: 37.5", options.findPreference("hoursInWeek").getTitle().toString());
		assertEquals("Student loan plan: Plan 1", options.findPreference("studentLoanPlan").getTitle().toString());
		assertTrue(options.findPreference("studentLoanPlan").isEnabled());

		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
		// The 1100L code gives an allowance of 1100 * 10 + 9 = 11,009.
		assertEquals("£ 11,009.00", text(activity, R.id.personalAllowance));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.studentLoanRow).getVisibility());
		assertEquals("£ 955.00", text(activity, R.id.studentLoan));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pensionRow).getVisibility());
		// 5% of 30,000 is 1,500; divided by 0.8 that gives 1,875.
		assertEquals("£ 1,875.00", text(activity, R.id.pensionTotal));
		((RadioGroup) activity.findViewById(R.id.rgOutput)).check(R.id.riHour);
		// Hourly output is 30,000 / 52 / 37.5 = 15.3846, shown as 15.38.
		assertEquals("£ 15.38", text(activity, R.id.gross));

		edit(options, "defaultTaxCode", "1257X");
		// Even a cancelled result recalculates, and the bad code has already been saved by the
		// edit.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertEquals("Only taxcodes ending in L,P,Y,T,K are supported", text(activity, R.id.textError));
	}
}

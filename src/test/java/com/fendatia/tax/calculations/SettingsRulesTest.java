/*
 * The tests write raw strings into the same shared preferences that TaxSettings reads, then check
 * the value each getter returns. The tax code and pension tests show how text becomes an
 * allowance, an age range or a deduction, and which inputs raise TaxCodeException.
 */
package com.fendatia.tax.calculations;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules that the options rest on: TaxSettings, tax codes and the pension contribution. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

	private final TaxSettings settings = TaxSettings.INSTANCE;

	private SharedPreferences store;

	@Before
	public void load() {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		settings.load(activity);
		store = activity.getSharedPreferences(TaxSettings.SHARED_PREF_STORE, Context.MODE_PRIVATE);
	}

	private void set(String key, String value) {
		store.edit().putString(key, value).commit();
	}

	private static TaxOptionsImpl code(String taxCode) {
		TaxOptionsImpl options = new TaxOptionsImpl();
		options.setTaxCode(taxCode);
		return options;
	}

	@Test
	public void settingsHaveDefaultsAndClamps() {
		// Defaults with nothing saved: 5 days, 40 hours, age range 0, plan One and no code or
		// allowance.
		assertEquals(5f, settings.getDaysPerWeek(), 0);
		assertEquals(40f, settings.getHoursPerWeek(), 0);
		assertEquals(0, settings.getAgeRange());
		assertEquals(StudentLoanPlan.One, settings.getStudentLoanPlan());
		assertNull(settings.getTaxCodeOrAllowance());

		set("daysInWeek", "9");
		set("hoursInWeek", "200");
		// Days are clamped to 1 to 7 and hours to 1 to 168; text that is not a number falls back
		// to the default of 5.
		assertEquals(7f, settings.getDaysPerWeek(), 0);
		assertEquals(168f, settings.getHoursPerWeek(), 0);
		set("daysInWeek", "0");
		set("hoursInWeek", "-3");
		assertEquals(1f, settings.getDaysPerWeek(), 0);
		assertEquals(1f, settings.getHoursPerWeek(), 0);
		set("daysInWeek", "four");
		assertEquals(5f, settings.getDaysPerWeek(), 0);

		set("age_str", "65");
		// Ages map as the test asserts: 65 gives 1, 70 gives 0 and 75 gives 2.
		assertEquals(1, settings.getAgeRange());
		set("age_str", "70");
		assertEquals(0, settings.getAgeRange());
		set("age_str", "75");
		assertEquals(2, settings.getAgeRange());

		set("studentLoanPlan", "2");
		// Plan "2" gives index 1.
		assertEquals(1, settings.getStudentLoanPlanIndex());

		set("personalAllowance", "11000");
		set("defaultTaxCode", "  ");
		// A blank tax code falls back to the saved allowance.
		assertEquals("11000", settings.getTaxCodeOrAllowance());
		set("defaultTaxCode", " k100 ");
		// A code is trimmed and upper-cased.
		assertEquals("K100", settings.getTaxCodeOrAllowance());
	}

	@Test
	public void taxCodesGiveTheirAllowanceAndAge() throws Exception {
		// The number is multiplied by 10 and 9 is added: 1257 gives 12,579 and 1000 gives 10,009.
		// A plain number is the allowance itself, and a blank code gives -1.
		assertEquals(12579, code("1257L").personalAllowance(), 0);
		assertEquals(0, code("1257L").kCodeAmount(), 0);
		assertEquals(10009, code("1000T").personalAllowance(), 0);
		assertEquals(12500, code("12500").personalAllowance(), 0);
		assertEquals(-1, code(" ").personalAllowance(), 0);

		// A K code gives no allowance; its amount is 100 * 10 = 1,000.
		assertEquals(0, code("100K").personalAllowance(), 0);
		assertEquals(1000, code("100K").kCodeAmount(), 0);

		TaxOptionsImpl options = code("1000P");
		options.setAge(30);
		// The code's letter sets the age range whatever age is given: P gives 65 even at age 30, Y
		// gives 75 and L gives 0.
		assertEquals(65, options.ageRange());
		assertEquals(75, code("1000Y").ageRange());
		assertEquals(0, code("1000L").ageRange());

		// An unknown letter, a lower-case letter and a letter with no number all give the suffix
		// message.
		for (String bad : new String[] {"1257X", "1257l", "L"}) {
			try {
				code(bad).personalAllowance();
				fail(bad);
			} catch (TaxCodeException e) {
				assertEquals("Only taxcodes ending in L,P,Y,T,K are supported", e.getMessage());
			}
		}
		try {
			// A non-digit inside the number gives the invalid-code message.
			code("12A7L").personalAllowance();
			fail();
		} catch (TaxCodeException e) {
			assertEquals("Sorry 12A7L is not a valid taxcode", e.getMessage());
		}
	}

	@Test
	public void pensionContributionIsAnAmountOrAPercentageOfGross() throws Exception {
		set("pensionContrib", " 5% ");
		TaxOptionsImpl options = settings.buildSummary();
		options.setTaxYear(2020);
		// " 5% " is trimmed and read as the rate 0.05: 30,000 * 0.05 = 1,500.
		assertEquals(0.05, options.pensionRate(), 1e-9);
		assertEquals(1500, YearTaxResult.create(options, 30000).pensionDeduction(), 0);

		set("pensionContrib", "200.555");
		options = settings.buildSummary();
		options.setTaxYear(2020);
		// A plain amount has no rate and is rounded to pence: 200.555 becomes 200.56.
		assertEquals(0, options.pensionRate(), 0);
		assertEquals(200.56, YearTaxResult.create(options, 30000).pensionDeduction(), 1e-9);

		set("pensionContrib", "150%");
		options = settings.buildSummary();
		options.setTaxYear(2020);
		// A percentage over 100 is capped at the whole gross.
		assertEquals(30000, YearTaxResult.create(options, 30000).pensionDeduction(), 0);

		set("pensionContrib", "lots%");
		options = settings.buildSummary();
		options.setTaxYear(2020);
		// A percentage that is not a number deducts nothing.
		assertEquals(0, YearTaxResult.create(options, 30000).pensionDeduction(), 0);
	}
}

/*
 * Unit tests that pin down the tax-year boundary, allowance and band arithmetic, pension relief,
 * reverse search from a net figure, band-by-band differences and currency formatting against fixed
 * expected numbers. Each case builds options with year(), runs them through YearTaxResult via
 * gross(), and asserts on the result. TaxCalculator.listener and the CurrencyFormat scale are
 * static, so the tests set the listener before each reverse search, and resetScale() puts the
 * scale back after every test.
 */
package com.fendatia.tax.calculations;

import static org.junit.Assert.*;

import com.fendatia.tax.licence.LicenceRequiredException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** The tax year of a date, and the tax rules that take-home pay and reverse search rest on. */
public class TaxRulesTest {

	private static TaxOptionsImpl year(int taxYear) {
		TaxOptionsImpl options = new TaxOptionsImpl();
		options.setTaxYear(taxYear);
		return options;
	}

	private static TaxResult gross(TaxOptionsImpl options, double gross) throws Exception {
		return YearTaxResult.create(options, gross);
	}

	/**
	 * Runs after every test so that a scale set in currencyFormats() cannot turn later amounts
	 * into percentages.
	 */
	@After
	public void resetScale() {
		CurrencyFormat.setScale(0);
	}

	@Test
	public void taxYearStartsOnTheSixthOfApril() {
		// A date before the sixth of April belongs to the tax year that began in the previous
		// calendar year.
		assertEquals(2025, TaxYearUtils.taxYearOf(new GregorianCalendar(2026, Calendar.APRIL, 5)));
		assertEquals(2026, TaxYearUtils.taxYearOf(new GregorianCalendar(2026, Calendar.APRIL, 6)));
		assertEquals(2023, TaxYearUtils.taxYearOf(new GregorianCalendar(2024, Calendar.APRIL, 5)));
		assertEquals(2024, TaxYearUtils.taxYearOf(new GregorianCalendar(2024, Calendar.APRIL, 6)));
	}

	@Test
	public void bandsAndTheTaperOver100000() throws Exception {
		TaxResult result = gross(year(2020), 60000);
		assertEquals(12500, result.totalAllowance(), 0);
		assertEquals(11500, result.taxDue(), 1e-9);
		assertEquals(5060.48, result.nationalInsurance(), 1e-9);

		// At 110000 the income is 10000 over 100000 and the expected allowance is 5000 lower, half
		// the excess; at 130000 that halving would pass zero, and the allowance stops at 0.
		result = gross(year(2020), 110000);
		assertEquals(7500, result.totalAllowance(), 0);
		assertEquals(33500, result.taxDue(), 1e-9);
		assertEquals(0, gross(year(2020), 130000).totalAllowance(), 0);
		assertEquals(75000, gross(year(2020), 200000).taxDue(), 1e-9);
		assertEquals(0, gross(year(2020), 10000).taxDue(), 0);
	}

	@Test
	public void ageBlindAndKCodeAllowances() throws Exception {
		TaxOptionsImpl options = year(2014);
		options.setAge(65);
		// At 28000 the expected age allowance is 500 lower than at 20000, and no National
		// Insurance is due at this age.
		assertEquals(10500, gross(options, 20000).totalAllowance(), 0);
		assertEquals(10000, gross(options, 28000).totalAllowance(), 0);
		assertEquals(0, gross(options, 28000).nationalInsurance(), 0);

		options = year(2015);
		options.setAge(65);
		assertEquals(10600, gross(options, 20000).totalAllowance(), 0);
		options.setAge(75);
		assertEquals(10660, gross(options, 20000).totalAllowance(), 0);

		options = year(2020);
		options.setBlind(true);
		assertEquals(14950, gross(options, 30000).totalAllowance(), 0);

		options = year(2020);
		options.setTaxCode("100K");
		// A K code gives a negative allowance, which adds to taxable income: 30000 + 1000 = 31000
		// at 20% gives the expected 6200.
		assertEquals(-1000, gross(options, 30000).totalAllowance(), 0);
		assertEquals(6200, gross(options, 30000).taxDue(), 1e-9);
	}

	@Test
	public void studentLoanPlansAndPensionRelief() throws Exception {
		TaxOptionsImpl options = year(2020);
		assertEquals(0, gross(options, 30000).studentLoanRepayment(), 0);
		options.setStudentLoan(true);
		options.setStudentLoanPlan(StudentLoanPlan.One);
		assertEquals(955, gross(options, 30000).studentLoanRepayment(), 0);
		// The options object is reused, so this plan and the year change below stay in force for
		// the later assertions.
		options.setStudentLoanPlan(StudentLoanPlan.Two);
		assertEquals(308, gross(options, 30000).studentLoanRepayment(), 0);
		options.setTaxYear(2012);
		assertEquals(1278, gross(options, 30000).studentLoanRepayment(), 0);

		options = year(2020);
		options.setPensionAmount(1000);
		TaxResult result = gross(options, 30000);
		assertEquals(1000, result.pensionDeduction(), 0);
		// Relief grosses the contribution up at the marginal rate: 1000 / 0.8 - 1000 = 250 at
		// basic rate, and 1000 / 0.6 - 1000 = 666.67 at 60000.
		assertEquals(250, result.pensionRelief(), 1e-9);
		assertEquals(30000 - 3500 - 2458.08 - 1000, result.netIncome(), 1e-6);
		assertEquals(666.67, gross(options, 60000).pensionRelief(), 1e-9);
	}

	@Test
	public void reverseSearchFindsTheGrossForANet() throws Exception {
		List<String> asked = new ArrayList<>();
		// The listener records each identifier and limit the search passes to it; the assertion
		// below expects exactly one call.
		TaxCalculator.listener = (id, limit) -> asked.add(id + " " + limit);

		TaxResult result = TaxCalculator.reverseCalculate(year(2020), 24041.92, TaxCalculator.ValueSource.Net);
		assertEquals(30000, result.grossIncome(), 0.5);
		assertTrue(result.netIncome() >= 24041.92 && result.netIncome() < 24042.5);
		assertEquals(List.of("Net 2"), asked);

		// A negative net target gives a gross of 0, and a Gross source returns the given figure
		// unchanged.
		assertEquals(0, TaxCalculator.reverseCalculate(year(2020), -5, TaxCalculator.ValueSource.Net).grossIncome(), 0);
		assertEquals(123, TaxCalculator.reverseCalculate(year(2020), 123, TaxCalculator.ValueSource.Gross).grossIncome(), 0);
	}

	@Test
	public void reverseSearchErrors() throws Exception {
		// A listener that throws stops the search, and the exception reaches the caller with the
		// identifier as its feature name.
		TaxCalculator.listener = (id, limit) -> {
			throw new LicenceRequiredException(id);
		};
		try {
			TaxCalculator.reverseCalculate(year(2020), 20000, TaxCalculator.ValueSource.Net);
			fail();
		} catch (LicenceRequiredException e) {
			assertEquals("Net", e.getFeatureName());
		}
		try {
			TaxCalculator.reverseCalculate(year(2020), 3000, TaxCalculator.ValueSource.Tax);
			fail();
		} catch (LicenceRequiredException e) {
			assertEquals("reverse Tax", e.getFeatureName());
		}
		TaxCalculator.listener = (id, limit) -> { };
		try {
			// With a listener that allows everything, the search still refuses an unsupported
			// year, naming it as start-end.
			TaxCalculator.reverseCalculate(year(2021), 20000, TaxCalculator.ValueSource.Net);
			fail();
		} catch (CalculationException e) {
			assertEquals("Sorry 2021-2022 is not a supported year", e.getMessage());
		}
	}

	@Test
	public void differencesAreLeftMinusRightBandByBand() throws Exception {
		TaxResult now = gross(year(2020), 40000);
		TaxResult baseline = gross(year(2020), 30000);
		TaxResultDifference difference = new TaxResultDifference(now, baseline);
		// The difference is left minus right: 10000 more gross at 20% gives 2000 more tax, all in
		// the first band.
		assertEquals(2000, difference.taxDue(), 1e-9);
		assertEquals(10000, difference.grossIncome(), 0);
		assertEquals("+£ 10,000.00 @ 20%", difference.taxBands()[0].describe(1));
		assertEquals(2000, difference.taxBands()[0].bandTax(), 1e-9);
		assertEquals("", difference.summary().toString());

		TaxResult old = gross(year(2008), 30000);
		difference = new TaxResultDifference(now, old);
		// Against an older year the difference has three tax bands, and the summary names the
		// right-hand year.
		assertEquals(3, difference.taxBands().length);
		assertEquals(0, difference.taxBands()[2].bandTax(), 0);
		assertTrue(difference.nationalInsuranceBands()[0].describe(1).endsWith("@ 11% => 12%"));
		assertEquals(" (2008)", difference.summary().toString());

		difference = new TaxResultDifference(now, null);
		// With a null right side the left's band array is returned as the same instance, and a
		// null left side negates the right's figures.
		assertSame(now.taxBands(), difference.taxBands());
		assertEquals(now.netIncome(), difference.netIncome(), 0);
		assertEquals(-now.taxDue(), new TaxResultDifference(null, now).taxDue(), 0);
	}

	@Test
	public void currencyFormats() {
		assertEquals("£ 12K", CurrencyFormat.formatAmount(12000));
		assertEquals("£ 12,500", CurrencyFormat.formatAmount(12500));
		assertEquals("£ 12.50", CurrencyFormat.formatAmount(12.5));
		assertEquals("+£ 0.00", CurrencyFormat.formatSigned(0));
		assertEquals("-£ 5.00", CurrencyFormat.formatSigned(-5));
		assertEquals("-£ 5.00", CurrencyFormat.formatUnsigned(-5));

		// A nonzero scale turns amounts into percentages of it: 2000 of 40000 is 5.0 % and 20000
		// is 50.0 %.
		CurrencyFormat.setScale(40000);
		assertEquals("+5.0 %", CurrencyFormat.formatSigned(2000));
		assertEquals("-5.0 %", CurrencyFormat.formatSigned(-2000));
		assertEquals("50.0 %", CurrencyFormat.formatUnsigned(20000));
	}
}

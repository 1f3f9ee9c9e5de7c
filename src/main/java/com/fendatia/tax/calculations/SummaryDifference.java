/*
 * Summary for a comparison of two sets of settings. Every getter returns the right-hand summary's
 * value, and only toString reflects the comparison. The constructor compares the two summaries
 * field by field once and builds a description that lists right's value for each field that
 * differs. The compared fields are tax year, tax code, student loan flag, blind flag, hours and
 * days. Plan, age range, allowance and pension values are not compared.
 */
package com.fendatia.tax.calculations;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public final class SummaryDifference implements TaxSummary {

	private final TaxSummary right;
	private final String description;
	
	/**
	 * Both summaries must be non-null, and left.taxCode() must be non-null because equals is
	 * called on it. TaxResultDifference passes EmptyTaxResult's summary for a missing side.
	 */
	SummaryDifference(TaxSummary left, TaxSummary right) {
		this.right = right;
		
		List<String> diffs = new LinkedList<String>();
		
		if (left.taxYear() != right.taxYear()) {
			diffs.add(String.format(Locale.getDefault(), "%d", right.taxYear()));
		}
		
		if (!left.taxCode().equals(right.taxCode())) {
			diffs.add(right.taxCode());
		}
		
		if (left.studentLoan() != right.studentLoan()) {
			diffs.add(right.studentLoan() ? "Student" : "Not student");
		}
		
		if (left.blind() != right.blind()) {
			diffs.add(right.blind() ? "Blind" : "Not blind");
		}
				
		// Float values are compared exactly, and Float.toString prints whole values with a
		// trailing .0, so 40 hours appears as "40.0 Hours/Week".
		if (left.hoursPerWeek() != right.hoursPerWeek()) {
			diffs.add(String.format("%s Hours/Week", Float.toString(right.hoursPerWeek())));
		}
				
		if (left.daysPerWeek() != right.daysPerWeek()) {
			diffs.add(String.format("%s Days/Week", Float.toString(right.daysPerWeek())));
		}

		// For example, a different tax year of 2019 and different hours of 37.5 give " (2019, 37.5
		// Hours/Week)". When nothing differs, the description is the empty string.
		StringBuilder sb = new StringBuilder();
		
		// The bracket opens before the first entry and closes after the last, with commas in
		// between, so a single difference gives " (Blind)".
		for (int i = 0; i < diffs.size(); i++) {
			if (i == 0) {
				sb.append(" (");
			}
			
			sb.append(diffs.get(i));
			sb.append(i == diffs.size() - 1 ? ")" : ", ");
		}
		
		this.description = sb.toString(); 
	}

	@Override
	public StudentLoanPlan studentLoanPlan() {
		return right.studentLoanPlan();
	}

	@Override
	public float hoursPerWeek() {
		return right.hoursPerWeek();
	}

	@Override
	public double pensionRate() {
		return right.pensionRate();
	}

	@Override
	public float daysPerWeek() {
		return right.daysPerWeek();
	}

	@Override
	public double kCodeAmount() throws TaxCodeException {
		return right.kCodeAmount();
	}

	@Override
	public int ageRange() {
		return right.ageRange();
	}

	@Override
	public boolean studentLoan() {
		return right.studentLoan();
	}

	@Override
	public double personalAllowance() throws TaxCodeException {
		return right.personalAllowance();
	}

	@Override
	public int taxYear() {
		return right.taxYear();
	}

	@Override
	public boolean blind() {
		return right.blind();
	}

	@Override
	public String taxCode() {
		return right.taxCode();
	}

	@Override
	public double pensionAmount() {
		return right.pensionAmount();
	}
	
	/**
	 * Returns the text built in the constructor, which begins with a space whenever anything
	 * differed.
	 */
	@Override
	public String toString() {
		return description;
	}

}

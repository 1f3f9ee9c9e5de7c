/*
 * Single enum instance that reads the user's tax options from a private SharedPreferences store,
 * which OptionsActivity opens by the same name. load must run before any getter, because every
 * getter reads sharedPref, which starts as null. The getters parse the stored strings and apply
 * defaults and limits. buildSummary gathers them all into one TaxOptionsImpl for a calculation.
 */
package com.fendatia.tax.calculations;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public enum TaxSettings {

	INSTANCE;
	
	public static final String SHARED_PREF_STORE = "eaw_tax_options";
	
	private SharedPreferences sharedPref;
	
	TaxSettings() {		
	}

	public void load(Activity context) {
	    sharedPref = context.getSharedPreferences(TaxSettings.SHARED_PREF_STORE, Context.MODE_PRIVATE);
	}
	
	public int getAge() {
		// Defaults to "0"; a value that is not an integer makes parseInt throw
		// NumberFormatException.
		String ageStr = sharedPref.getString("age_str", "0");
	    return Integer.parseInt(ageStr);
	}

	public int getAgeRange() {
	      int age = getAge();
	      
	      // Only the exact ages 65 and 75 map to ranges 1 and 2; 70 or any other value gives 0.
	      if (age == 65) {
	         return 1;
	      } else if (age == 75) {
	         return 2;
	      } else {
	         return 0;
	      }
	}
	
	public float getDaysPerWeek() {
		float f;
		
		try {
			f = Float.parseFloat(sharedPref.getString("daysInWeek", "5"));
		} catch (NumberFormatException e) {
			f = 5.0f;
		}
		
		// The value is clamped after parsing: unreadable text gives 5, "9" gives 7, "0" or "-2"
		// gives 1, and "2.5" stays 2.5.
		if (f > 7.0f) {
			f = 7.0f;
		}
		if (f <= 0.0f) {
			f = 1.0f;
		}
		
		return f;
	}
	
	public String getTaxCodeOrAllowance() {
		String s;
		// A set tax code wins. Only when the code is blank is the stored allowance text used, and
		// that text may be null.
		if ((s = getTaxCode()) != null) {
			return s;
		} else {
			return getPersonalAllowance();
		}
	}
	
	public float getHoursPerWeek() {
		float f;
		
		try {
			f = Float.parseFloat(sharedPref.getString("hoursInWeek", "40"));
		} catch (NumberFormatException e) {
			f = 40.0f;
		}
		
		// Same clamping as for days, with an upper limit of 168, the number of hours in a week;
		// unreadable text gives 40.
		if (f > 24 * 7) {
			f = 24 * 7;
		}
		if (f <= 0.0f) {
			f = 1.0f;
		}
		
		return f;
	}
	
	public TaxOptionsImpl buildSummary() {
		TaxOptionsImpl options = new TaxOptionsImpl();
				
		options.setAge(getAge());
		options.setBlind(isBlind());
		options.setStudentLoan(hasStudentLoan());
		options.setStudentLoanPlan(getStudentLoanPlan());
		options.setTaxCode(getTaxCodeOrAllowance());
		options.setDaysPerWeek(getDaysPerWeek());
		options.setHoursPerWeek(getHoursPerWeek());
		
		// A trailing "%" means a rate of salary, otherwise a fixed amount
		String s = getPensionContribution();
		// With no stored contribution, neither pension field is set and TaxOptionsImpl keeps its
		// own values. "5%" gives a rate of 0.05, "200" gives an amount of 200, and unparsable text
		// sets zero.
		if (s != null) {
			s = s.trim();
			if (s.endsWith("%")) {
				s = s.substring(0, s.length() - 1);
				
				try {
					options.setPensionRate(Double.parseDouble(s) / 100.0);
				} catch (NumberFormatException e) {
					options.setPensionRate(0.0);
				}
				
			} else {
				
				try {
					options.setPensionAmount(Double.parseDouble(s));
				} catch (NumberFormatException e) {
					options.setPensionAmount(0.0);
				}
			}
		}
		
		return options;
	}
	
	public String getPensionContribution() {
		return sharedPref.getString("pensionContrib", null);
	}
	
	public String getPersonalAllowance() {
		return sharedPref.getString("personalAllowance", null);
	}
	
	public StudentLoanPlan getStudentLoanPlan() {
		// Defaults to "1". Non-integer text throws NumberFormatException, and any number other
		// than 2 means plan One.
		int planNumber = Integer.parseInt(sharedPref.getString("studentLoanPlan", "1"));
	      
		if (planNumber == 2) { 
			return StudentLoanPlan.Two;
		} else {
			return StudentLoanPlan.One;
		}
	}
	
	/**
	 * Turns the plan into the index OptionsActivity uses in the StudentLoanPlans array: One gives
	 * 0 and Two gives 1.
	 */
	public int getStudentLoanPlanIndex() {
		switch (getStudentLoanPlan()) {
		case Two:
			return 1;
		default:
			return 0;
		}
	}
	
	public String getTaxCode() {
		String code = sharedPref.getString("defaultTaxCode", null);
		// Blank codes count as unset and return null; otherwise the code is trimmed and
		// uppercased, so "  1257l " becomes "1257L".
		if (code == null || code.trim().length() <= 0) {
			return null;
		} else {
			return code.trim().toUpperCase();
		}
	}

	public boolean isBlind() {
		return sharedPref.getBoolean("blind", false);
	}
	
	public boolean hasStudentLoan() {
		return sharedPref.getBoolean("studentLoan", false);
	}
	
}

/*
 * Preference screen that shows the tax settings and writes each current value into its
 * preference's title. onCreate points the preference manager at the same store TaxSettings reads,
 * inflates the screen, looks up seven preferences and fills every title once. After that,
 * onSharedPreferenceChanged refreshes only the titles whose keys changed. The change listener is
 * registered in onResume and removed in onPause, so later refreshes happen only while the screen
 * is in the foreground. Titles are built by reading through TaxSettings.INSTANCE, not from the
 * SharedPreferences argument passed to the listener.
 */
package com.fendatia.tax;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.fendatia.tax.calculations.TaxSettings;
import com.fendatia.taxzapfree.R;

import java.util.Locale;

public abstract class OptionsActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	private Preference taxCodePref;
	private Preference personalAllowancePref;
    private Preference agePref;
    private Preference studentLoanPlanPref;
    private Preference pensionPref;
    private Preference daysPref;
    private Preference hoursPref;

    /**
     * Whole numbers print without decimals and others with one decimal place in the default
     * locale, so 5.0 gives "5" and 37.5 gives "37.5". The test compares the value with its int
     * truncation.
     */
    public static String formatNumber(double value) {
        int trunc = (int) value;
        if (value == trunc) {
            return String.format(Locale.getDefault(), "%d", trunc);
        } else {
            return String.format(Locale.getDefault(), "%.1f", value);
        }
    }
    
	/**
	 * getAgeRange yields 0, 1 or 2, and that number is used directly as the index into the
	 * AgeRanges string array.
	 */
	private void updateAgeTitle() {
        int ageRange = TaxSettings.INSTANCE.getAgeRange();
        String age = getResources().getStringArray(R.array.AgeRanges)[ageRange];
        String text = String.format(getText(R.string.pref_Age_Range).toString(), age);
        
        agePref.setTitle(text);        
	}
	
	/**
	 * A set tax code takes priority: the allowance title then shows the null text whatever is
	 * stored, and the preference is disabled so the allowance cannot be edited while a code is
	 * set.
	 */
	private void updatePersonalAllowanceTitle(boolean isTaxCodeSet) { 
		String allowance = TaxSettings.INSTANCE.getPersonalAllowance();
		
		if (isTaxCodeSet || allowance == null || "".equals(allowance)) {
	        personalAllowancePref.setTitle(getText(R.string.pref_Personal_Allowance_null));
		} else {
			String s = String.format(getText(R.string.pref_Personal_Allowance).toString(), allowance);
			personalAllowancePref.setTitle(s);
		}
		
		personalAllowancePref.setEnabled(!isTaxCodeSet);
	}
	
	private void updateDaysInWeekTitle() {
		String text = String.format(getText(R.string.pref_Days_In_Week).toString(), formatNumber(TaxSettings.INSTANCE.getDaysPerWeek()));
		daysPref.setTitle(text);        
	}

	private void updateHoursInWeekTitle() {
		String text = String.format(getText(R.string.pref_Hours_In_Week).toString(), formatNumber(TaxSettings.INSTANCE.getHoursPerWeek()));
		hoursPref.setTitle(text);        
	}

	/**
	 * A null or empty contribution shows the null title; otherwise the stored text is inserted
	 * unchanged, including any trailing percent sign.
	 */
	private void updatePensionTitle() {
		String pensionContrib = TaxSettings.INSTANCE.getPensionContribution(); 
		
		if (pensionContrib == null || "".equals(pensionContrib)) {
			pensionPref.setTitle(getText(R.string.pref_Pensions_Contributions_null));
		} else {
			String s = String.format(getText(R.string.pref_Pensions_Contributions).toString(), pensionContrib);
			pensionPref.setTitle(s);
		}
	}
	
	/**
	 * The title shows the plan name from StudentLoanPlans at index 0 or 1, and the preference is
	 * enabled only while the studentLoan flag is on.
	 */
	private void updateStudentLoanTitle() {
		int studentLoanPlan = TaxSettings.INSTANCE.getStudentLoanPlanIndex();
		String plan = getResources().getStringArray(R.array.StudentLoanPlans)[studentLoanPlan];
		String s = String.format(getText(R.string.pref_Student_loan_plan).toString(), plan);
		
		studentLoanPlanPref.setTitle(s);
		studentLoanPlanPref.setEnabled(TaxSettings.INSTANCE.hasStudentLoan());
	}

	/**
	 * getTaxCode returns null for a blank code, so a code of only spaces shows the null title.
	 */
	private void updateTaxCodeTitle() {
		String s;
		String taxCode = TaxSettings.INSTANCE.getTaxCode();
		
		if (taxCode == null) {
			s = getText(R.string.pref_Tax_code_null).toString();
		} else {
			s = String.format(getText(R.string.pref_Tax_code).toString(), taxCode);
		}
		
		taxCodePref.setTitle(s);
		// Every tax code refresh also refreshes the allowance title and its enabled state, because
		// the two depend on each other.
		updatePersonalAllowanceTitle(taxCode != null);
	}
		
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 
        // This must come before addPreferencesFromResource so that the inflated preferences read
        // and write the store TaxSettings uses rather than the default one.
        getPreferenceManager().setSharedPreferencesName(TaxSettings.SHARED_PREF_STORE);
        addPreferencesFromResource(R.xml.preferences);
 
        // These keys are the same ones TaxSettings reads and onSharedPreferenceChanged checks.
        taxCodePref = findPreference("defaultTaxCode");
        personalAllowancePref = findPreference("personalAllowance");
        agePref = findPreference("age_str");
        studentLoanPlanPref = findPreference("studentLoanPlan");
        pensionPref = findPreference("pensionContrib");
        daysPref = findPreference("daysInWeek");
        hoursPref = findPreference("hoursInWeek");
        
        // All titles are filled once here because the change listener only reacts to later edits.
        updateTaxCodeTitle();
        updateAgeTitle();
        updateStudentLoanTitle();
        updatePensionTitle();
        updateDaysInWeekTitle();
        updateHoursInWeekTitle();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this); 
    }

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	    if ("defaultTaxCode".equals(key)) {
	    	updateTaxCodeTitle();
	    }
	    
	    // A personal allowance change goes through updateTaxCodeTitle, which refreshes both the
	    // tax code title and the allowance title.
	    if ("personalAllowance".equals(key)) {
	    	updateTaxCodeTitle();
	    }
	    
	    if ("age_str".equals(key)) {
	    	updateAgeTitle();
	    }
	    
	    // Toggling studentLoan changes whether the plan preference is enabled, so either key
	    // refreshes the plan title.
	    if ("studentLoanPlan".equals(key) || "studentLoan".equals(key)) {
	    	updateStudentLoanTitle();
	    }
	    
	    if ("pensionContrib".equals(key)) {
	    	updatePensionTitle();
	    }
	    
	    if ("daysInWeek".equals(key)) {
	    	updateDaysInWeekTitle();
	    }
	    
	    if ("hoursInWeek".equals(key)) {
	    	updateHoursInWeekTitle();
	    }
	}
}

package com.fendatia.tax.calculations;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.fendatia.tax.licence.LicenceRequiredException;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Single shared instance. init must run before countRun, checkLimit or recordRun, since pref is
 * null until then.
 */
public final class RunTracker implements TaxCalculator.Listener {
    public static final RunTracker INSTANCE = new RunTracker();
    private int runCount;
    private SharedPreferences pref;

    private RunTracker() {
    }

    /**
     * Counts the runs for an id
     *
     * @param taxOptions The id to count runs for
     * @return The number of runs counted for the id
     */
    private int countRunFor(String taxOptions) {
        // The changed flag is not needed here, so a throwaway holder is passed.
        return countRun(taxOptions, new AtomicReference<Boolean>());
    }

    private void save() {
        final SharedPreferences.Editor pref = this.pref.edit();
        pref.putInt("run", runCount);
        pref.apply();
    }

    /**
     * @return The number of runs performed
     */
    public int getRunCount() {
        return runCount;
    }



    /**
     * Counts an id at most once per recorded run by storing the run number last seen for it.
     * Repeat calls in the same run return the same count and set hasChanged to false.
     */
    public int countRun(String taxOptions, AtomicReference<Boolean> hasChanged) {
        final int run = getRunCount();
        final String lastRun = "lastRun" + taxOptions;
        final String runCount = "runCount" + taxOptions;
        int count = pref.getInt(runCount, 0);
        final boolean newRun = pref.getInt(lastRun, -1) != run;
        if (newRun) {
            count++;
            pref.edit().putInt(runCount, count).putInt(lastRun, run).apply();
        }
        hasChanged.set(newRun);
        return count;
    }

    public void init(Activity activity) {
        pref = activity.getSharedPreferences("eaw_tax_options", Context.MODE_PRIVATE);
        runCount = pref.getInt("run", 0);
    }

    @Override
    public void checkLimit(String id, int limit) throws LicenceRequiredException {
        // The first limit runs per id pass freely; later ones go to the licence check.
        if (countRunFor(id) > limit) {
            LicenceRequiredException.checkLicence(id);
        }
    }

    /**
     * apply() writes asynchronously, so the saved count may lag the in-memory one briefly.
     */
    public void recordRun() {
        runCount++;
        save();
    }
}

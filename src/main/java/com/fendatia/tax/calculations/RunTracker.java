/*
 * Keeps a run counter in shared preferences and, for each id, how many different runs used that
 * id; checkLimit calls LicenceRequiredException.checkLicence once that per-id count exceeds the
 * limit. init must run first, as it loads pref and the stored counter, and recordRun adds one to
 * the counter and saves it.
 */
package com.fendatia.tax.calculations;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.fendatia.tax.licence.LicenceRequiredException;

import java.util.concurrent.atomic.AtomicReference;

public final class RunTracker implements TaxCalculator.Listener {
    public static final RunTracker INSTANCE = new RunTracker();
    private int runCount;
    private SharedPreferences pref;

    private RunTracker() {
    }

    /**
     * Counts the runs for an id
     *
     * @param id The id to count runs for
     * @return The number of runs counted for the id
     */
    private int countRunFor(String id) {
        return countRun(id, new AtomicReference<Boolean>());
    }

    private void save() {
        final SharedPreferences.Editor editor = pref.edit();
        editor.putInt("run", runCount);
        editor.apply();
    }

    /**
     * @return The number of runs performed
     */
    public int getRunCount() {
        return runCount;
    }



    public int countRun(String id, AtomicReference<Boolean> hasChanged) {
        final int run = getRunCount();
        final String lastRunKey = "lastRun" + id;
        final String runCountKey = "runCount" + id;
        int count = pref.getInt(runCountKey, 0);
        // An id counts once per run because the run number last seen for it is stored: with the
        // counter at 3 and 2 stored, the count rises and 3 is stored, while a second call during
        // run 3 changes nothing.
        final boolean newRun = pref.getInt(lastRunKey, -1) != run;
        if (newRun) {
            count++;
            pref.edit().putInt(runCountKey, count).putInt(lastRunKey, run).apply();
        }
        hasChanged.set(newRun);
        return count;
    }

    public void init(Activity activity) {
        pref = activity.getSharedPreferences(TaxSettings.SHARED_PREF_STORE, Context.MODE_PRIVATE);
        runCount = pref.getInt("run", 0);
    }

    @Override
    public void checkLimit(String id, int limit) throws LicenceRequiredException {
        if (countRunFor(id) > limit) {
            LicenceRequiredException.checkLicence(id);
        }
    }

    public void recordRun() {
        runCount++;
        save();
    }
}

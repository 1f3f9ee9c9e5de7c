package com.fendatia.tax;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendatia.tax.activities.TaxView;
import com.fendatia.tax.calculations.TaxSettings;
import com.fendatia.taxzapfree.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Test helpers: the app's start and what a person does and reads on its main screen. */
final class App {

	/** Starts the free edition, as its launcher does: one more run. */
	static TaxView start() {
		return Robolectric.buildActivity(TaxView.class).setup().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void select(Activity activity, int spinnerId, int position) {
		((Spinner) activity.findViewById(spinnerId)).setSelection(position);
		idle();
	}

	/** Picks a tax year: the year spinner's index n is 2020 - n. */
	static void year(Activity activity, int year) {
		select(activity, R.id.yearSpinner, 2020 - year);
	}

	static void type(Activity activity, String gross) {
		((EditText) activity.findViewById(R.id.grossPay)).setText(gross);
		idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String hint(Activity activity, int id) {
		CharSequence hint = ((TextView) activity.findViewById(id)).getHint();
		return hint == null ? null : hint.toString();
	}

	/** Saves a setting where the options screen keeps it. */
	static void setting(String key, String value) {
		RuntimeEnvironment.getApplication()
				.getSharedPreferences(TaxSettings.SHARED_PREF_STORE, Context.MODE_PRIVATE)
				.edit().putString(key, value).commit();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	static String string(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}
}

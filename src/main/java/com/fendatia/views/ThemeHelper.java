package com.fendatia.views;

import android.app.Activity;

import com.fendatia.taxzapfree.R;

public final class ThemeHelper {

	/**
	 * Gives the activity its AppCompat theme. It must run before setContentView, which builds the
	 * AppCompat decor from the theme.
	 */
	public static void apply(Activity activity) {
		activity.setTheme(R.style.Theme_AppCompat_Light_DarkActionBar);
	}

}

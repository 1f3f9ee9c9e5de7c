/*
 * Shows an exception's message to the user as a long toast in the given context.
 */
package com.fendatia.tax.calculations;

import android.content.Context;
import android.widget.Toast;

public final class ErrorToaster {

	public static void showError(Context context, Exception e) {
	      Toast toast = Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG);
	      toast.show();
	}
	
}

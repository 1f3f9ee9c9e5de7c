/*
 * Both tests go through start(), which differs only in the edition's activity class and the
 * screenshot's file name. The gross is typed before the looper is idled, and the console output is
 * printed before the screenshot, so the printed figures and the picture show the same state.
 * NATIVE graphics mode makes the drawing produce real pixels.
 */
package com.fendatia.tax;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fendatia.tax.activities.TaxView;
import com.fendatia.taxzapfree.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app with Robolectric as its host: builds the main screen and makes it visible, types
 * the gross given as -Dgross, prints the title and every figure, and saves a screenshot to
 * target/screenshots. Left out of the plain test run; see the README for the commands.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void free() throws Exception {
		// The free edition's main screen.
		start(TaxView.class, "free");
	}

	@Test
	public void pro() throws Exception {
		// The pro edition's main screen, whose constructor passes true to the shared activity.
		start(com.fendatia.taxzappro.TaxActivity.class, "pro");
	}

	private static void start(Class<? extends TaxActivity> edition, String name) throws Exception {
		TaxActivity activity = Robolectric.buildActivity(edition).setup().get();
		((EditText) activity.findViewById(R.id.grossPay)).setText(System.getProperty("gross", "30000"));
		// Runs whatever the typing queued on the main looper before any figure is read.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Title: " + activity.getTitle());
		print("Error", activity.findViewById(R.id.textError));
		print("", activity.findViewById(R.id.resultsLabel));
		TableLayout table = activity.findViewById(R.id.breakdownTable);
		for (int n = 0; n < table.getChildCount(); n++) {
			TableRow row = (TableRow) table.getChildAt(n);
			// Hidden rows, such as collapsed breakdown levels, are left out of the output.
			if (row.getVisibility() == View.VISIBLE) {
				StringBuilder line = new StringBuilder();
				for (int c = 0; c < row.getChildCount(); c++) {
					// Cells that are not TextViews are skipped; each cell is followed by two
					// spaces, and trim drops the trailing ones.
					if (row.getChildAt(c) instanceof TextView) {
						line.append(shown((TextView) row.getChildAt(c))).append("  ");
					}
				}
				System.out.println("  " + line.toString().trim());
			}
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Robolectric keeps the latest dialog even after it has been dismissed, so only a dialog
		// that is still showing is printed.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
		}

		View root = activity.getWindow().getDecorView();
		// EXACTLY specs force the decor view to this size, so it is laid out to match the bitmap
		// it is drawn into.
		int width = 480, height = 1300;
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/screenshots/" + name + ".png");
		// Creates target/screenshots, relative to the working directory, on the first run.
		out.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("Screenshot: " + out.getAbsolutePath());
	}

	private static void print(String label, TextView view) {
		if (view.getVisibility() == View.VISIBLE) {
			// An empty label prints the text on its own, as for the results label.
			System.out.println((label.isEmpty() ? "" : label + ": ") + shown(view));
		}
	}

	/** The text, or the hint where a breakdown row shows its figure as one. */
	private static String shown(TextView view) {
		// An empty text falls back to the hint, and a missing hint prints as an empty string.
		CharSequence text = view.getText().length() > 0 ? view.getText() : view.getHint();
		return text == null ? "" : text.toString();
	}
}

/*
 * Custom view with the two constructors used when inflating layouts. Each calls init, which does
 * nothing, so the view behaves as a plain View.
 */
package com.fendatia.tax.calculations;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public final class TaxRecordView extends View {

	public TaxRecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public TaxRecordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public void init() {
	}
	
}

// Stand-in for outside code that can't be had here (see README.md), not the real library.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * STAND-IN for the ad service's banner view, which can't be had here. There is no ad network, so
 * it shows nothing and every load reports a failure to its listener.
 */
public final class AdView extends View {

	/** The error code a failed load reports: no ad to show. */
	private static final int NO_AD = 3;

	private b listener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(b listener) {
		this.listener = listener;
	}

	/** Loads an ad for the request. */
	public void a(d_2 request) {
		if (listener != null) {
			listener.a(NO_AD);
		}
	}

}

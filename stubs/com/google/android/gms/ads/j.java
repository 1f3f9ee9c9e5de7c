// Stand-in for outside code that can't be had here (see README.md), not the real library.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * STAND-IN for the ad service's start-up, which can't be had here: there is nothing to start.
 */
public final class j {

	public static void a(Context context) {
	}

}

// Stand-in for outside code that can't be had here (see README.md), not the real library.
package com.google.android.gms.ads;

/**
 * STAND-IN for the ad service's listener, which can't be had here: a() an ad loaded, a(int) a load
 * failed with that error code, d() an ad closed.
 */
public abstract class b {

	public void a() {
	}

	public void a(int errorCode) {
	}

	public void d() {
	}

}

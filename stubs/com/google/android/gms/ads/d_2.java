// Stand-in for outside code that can't be had here (see README.md), not the real library.
package com.google.android.gms.ads;

/**
 * STAND-IN for the ad service's request, which can't be had here. Built with new d_2.a().a().
 */
public final class d_2 {

	private d_2() {
	}

	/** Builder of a request. */
	public static final class a {

		public d_2 a() {
			return new d_2();
		}

	}

}

// Stand-in for outside code that can't be had here (see README.md), not the real library.
package com.ixbetor.shop;

import android.content.Context;

/**
 * STAND-IN for the store's licence service, which can't be had here. It grants no licence: every
 * check is answered with a refusal, whatever the package, device, setting or date.
 */
public final class LicenceService {

	public interface Callback {
		void answer(boolean allowed);
	}

	public LicenceService(Context context) {
	}

	public void check(String packageName, String deviceId, Callback callback) {
		callback.answer(false);
	}

	public void close() {
	}

}

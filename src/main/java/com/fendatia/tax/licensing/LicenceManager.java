package com.fendatia.tax.licensing;

import android.content.Context;

import com.fendatia.tax.TaxActivity;
import com.fendatia.tax.licence.LicenceRequiredException;
import com.ixbetor.shop.LicenceService;

/**
 * Enum singleton that asks the store's licence service and keeps its last answer. Nothing is
 * licensed until the service says so.
 */
public enum LicenceManager {

	Instance;

	private LicenceService service;

	private boolean licensed;

	public void initialise(Context context) {
		if (service == null) {
			service = new LicenceService(context);
		}
	}

	/**
	 * A refusal is shown on the activity as a LicenceRequiredException with no feature, which
	 * opens the licence dialog.
	 */
	public void checkLicence(final TaxActivity activity, String packageName, String deviceId) {
		service.check(packageName, deviceId, new LicenceService.Callback() {
			@Override
			public void answer(boolean allowed) {
				licensed = allowed;
				if (!allowed) {
					activity.showError(new LicenceRequiredException(null));
				}
			}
		});
	}

	public boolean isLicensed() {
		return licensed;
	}

	/**
	 * Safe to call when nothing was initialised.
	 */
	public void release() {
		if (service != null) {
			service.close();
			service = null;
		}
	}

}

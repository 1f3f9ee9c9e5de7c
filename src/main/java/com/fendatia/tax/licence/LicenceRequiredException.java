package com.fendatia.tax.licence;

import com.fendatia.tax.licensing.LicenceManager;
import com.ixbetor.shop.errors.ShopException;

/**
 * Raised where a feature, or the app as a whole, needs a licence that is not held. TaxActivity
 * shows the upgrade prompt for exactly this class.
 */
public class LicenceRequiredException extends ShopException {

	private final String featureName;

	/**
	 * @param featureName The feature that needs the licence, or null for the app as a whole
	 */
	public LicenceRequiredException(String featureName) {
		super(featureName == null ? "A licence is required" : String.format("A licence is required for %s", featureName));
		this.featureName = featureName;
	}

	/**
	 * Throws unless the licence manager holds a licence.
	 */
	public static void checkLicence(String featureName) throws LicenceRequiredException {
		if (!LicenceManager.Instance.isLicensed()) {
			throw new LicenceRequiredException(featureName);
		}
	}

	public String getFeatureName() {
		return featureName;
	}

}

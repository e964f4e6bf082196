/*
 * An ad slot whose helper is an InterstitialHelper built for the slot's unit id.
 */
package com.mivorio.dev529694.app550333;

/*package*/ final class AdMobSlot extends AdSlot {
	/*package*/ AdMobSlot(final int priority, final String admobUnitId) {
		super(priority, admobUnitId);
	}

	@Override
	/*package*/ final InterstitialHelperBase createHelper() {
		return new InterstitialHelper(unitId);
	}
}

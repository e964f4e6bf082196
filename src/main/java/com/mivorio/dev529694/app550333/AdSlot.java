/*
 * Base for ad slots: keeps a slot id taken from the priority argument and a unit id, and makes
 * each subclass supply its interstitial helper.
 */
package com.mivorio.dev529694.app550333;

/*package*/ abstract class AdSlot {
	/*package*/ final int slotId;
	/*package*/ final String unitId;

	public AdSlot(final int priority, final String admobUnitId) {
		super();
		this.slotId = priority;
		this.unitId = admobUnitId;
	}

	/*package*/ abstract InterstitialHelperBase createHelper();
}

package com.mivorio.dev529694.app550333;

/**
 * Interstitial helper for one AdMob ad unit. There is no AdMob library here, so no interstitial
 * is ever loaded: interstitialAd stays null.
 */
final class InterstitialHelper extends InterstitialHelperBase {

	final String adUnitId;
	Object interstitialAd;

	InterstitialHelper(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/** After the interstitial closed; nothing waits on it. */
	void handleClosed() {
	}

	/** After the interstitial failed to load; nothing waits on it. */
	void handleLoadFailed() {
	}

	/** Reports "Received" or "Failed" to analytics. */
	void reportStatus(String status) {
		Analytics.trackAdEventPair("AdMob", status);
	}

}

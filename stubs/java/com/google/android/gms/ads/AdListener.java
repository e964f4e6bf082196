package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener, which no registry serves here. Ads never load, so
 * nothing calls these; a subclass overrides the ones it needs.
 */
public abstract class AdListener {

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLoaded() {
	}

}

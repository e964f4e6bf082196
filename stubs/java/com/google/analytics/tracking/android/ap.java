package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Stand-in for Google Analytics v3 GoogleAnalytics (ProGuard name "ap"), which no registry serves.
 * Keeps the app opt-out flag it is given.
 */
public final class ap {

	private static final ap instance = new ap();

	/** The last value given to b(boolean). */
	public volatile boolean appOptOut;

	/** GoogleAnalytics.getInstance(context). */
	public static ap a(Context context) {
		return instance;
	}

	/** GoogleAnalytics.setAppOptOut(optOut). */
	public void b(boolean optOut) {
		appOptOut = optOut;
	}

}

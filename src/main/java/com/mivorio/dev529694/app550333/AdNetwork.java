package com.mivorio.dev529694.app550333;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the ad networks the ad managers pick from. The managers pass the screen lifecycle on to
 * each network they created; a network has nothing to do on any step unless it overrides it.
 */
public abstract class AdNetwork {

	/** The manager that chose this network; it shows the next network when this one has no ad. */
	AdFallback fallback;
	/** Set once this network has asked its fallback; cleared each time a manager chooses it. */
	boolean fallbackRequested;

	// A network without an ad service never has an ad: it shows nothing and its ad has no size.

	protected boolean isAvailable() {
		return false;
	}

	public boolean tryShow(Activity activity) {
		return false;
	}

	protected boolean showInView(Activity activity, View view) {
		return false;
	}

	public boolean showInContainer(Activity activity, ViewGroup adView, AdConfig adConfig) {
		return false;
	}

	protected int getAdWidth() {
		return 0;
	}

	protected int getAdHeight() {
		return 0;
	}

	/** Id of the view this network's ad goes in; View.NO_ID, which no view has, when none. */
	int getViewId() {
		return View.NO_ID;
	}

	void onCreate(Activity activity) {
	}

	void onStart(Activity activity) {
	}

	void onResume(Activity activity) {
	}

	void onPause(Activity activity) {
	}

	void onDestroy(Activity activity) {
	}

}

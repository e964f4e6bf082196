package com.mivorio.dev529694.app550333;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * The AdMob ad network. There is no AdMob library here: it never has an ad, so every show call
 * returns false and both ad dimensions are zero.
 */
public final class AdMobNetwork extends AdNetwork {

	@Override
	protected boolean isAvailable() {
		return false;
	}

	@Override
	public boolean tryShow(Activity activity) {
		return false;
	}

	@Override
	protected boolean showInView(Activity activity, View view) {
		return false;
	}

	@Override
	public boolean showInContainer(Activity activity, ViewGroup adView, AdConfig adConfig) {
		return false;
	}

	@Override
	protected int getAdWidth() {
		return 0;
	}

	@Override
	protected int getAdHeight() {
		return 0;
	}

}

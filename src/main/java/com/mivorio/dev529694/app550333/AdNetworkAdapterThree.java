package com.mivorio.dev529694.app550333;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A further ad network slot of the ad managers. It never has an ad: every show call returns
 * false and both ad dimensions are zero.
 */
public final class AdNetworkAdapterThree extends AdNetwork {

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

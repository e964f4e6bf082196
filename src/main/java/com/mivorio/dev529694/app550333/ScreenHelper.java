package com.mivorio.dev529694.app550333;

import android.app.Activity;

/**
 * Screen settings of the list screens. Nothing reads any back, so there is nothing to set up.
 */
public final class ScreenHelper {
	private ScreenHelper() {
	}

	public static void init(Activity activity) {
	}
}

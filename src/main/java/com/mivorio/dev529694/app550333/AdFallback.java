package com.mivorio.dev529694.app550333;

import android.app.Activity;
import android.view.View;

/**
 * An ad manager that an ad network can turn to when it has no ad: it shows the next network of
 * its fallback sequence.
 */
interface AdFallback {

	void resetFallbackIndex();

	void showNextFallbackNetwork(Activity activity, View adView);

}

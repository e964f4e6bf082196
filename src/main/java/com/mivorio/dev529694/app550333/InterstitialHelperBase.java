package com.mivorio.dev529694.app550333;

import android.content.Context;

/**
 * Base of the interstitial ad helpers. Holds the audio state to give back when an interstitial
 * closes: the context it was shown in, whether to resume, and the item that was paused for it.
 */
abstract class InterstitialHelperBase {

	static Context activeContext;
	static boolean resumeAudioOnClose;
	static AudioItem pausedAudioItem;
	static boolean audioPaused;

	/**
	 * Gives the audio back after an interstitial. Nothing is taken from it here: no interstitial is
	 * ever shown.
	 */
	static void restoreAudio(Context context) {
	}

}

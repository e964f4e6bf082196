/*
 * Receives interstitial ad events for one InterstitialHelper: load and failure results are
 * reported as status text, and a closed or failed ad drops the helper's ad reference before the
 * helper's close or failure handler runs. On close it also restores audio through
 * InterstitialHelperBase's shared state and asks AudioService to resume a paused item.
 */
package com.mivorio.dev529694.app550333;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class InterstitialAdListener extends AdListener {
	/*package*/ final InterstitialHelper helper;

	/*package*/ InterstitialAdListener(final InterstitialHelper helper) {
		super();
		this.helper = helper;
	}

	@Override
	public final void onAdClosed() {
		// Clearing the ad first means the helper no longer holds the closed ad when handleClosed
		// runs.
		this.helper.interstitialAd = null;
		final Context context = InterstitialHelperBase.activeContext;
		// Audio is restored only when a context was recorded and resumeAudioOnClose is set.
		if ((context != null) && InterstitialHelperBase.resumeAudioOnClose) {
			InterstitialHelperBase.restoreAudio(context);
			// A remembered item is sent back to AudioService with a play-if-paused request and
			// then forgotten; without one, only the paused flag is cleared.
			if (InterstitialHelperBase.pausedAudioItem != null) {
				final Intent intent = new Intent("com.mivorio.dev529694.app550333.audio.action.PLAY_IF_PAUSED", null, context, AudioService.class);
				intent.putExtra("com.mivorio.dev529694.app550333.extra.AUDIO_ITEM", InterstitialHelperBase.pausedAudioItem);
				context.startService(intent);
				InterstitialHelperBase.pausedAudioItem = null;
			} else {
				InterstitialHelperBase.audioPaused = false;
			}
		}
		// The shared context is cleared whether or not audio was restored, before the helper is
		// told the ad closed.
		InterstitialHelperBase.activeContext = null;
		this.helper.handleClosed();
	}

	@Override
	public final void onAdFailedToLoad(int errorCode) {
		// status message, built but not output
		final String message = "onAdFailedToLoad " + errorCode;
		helper.reportStatus("Failed");
		helper.interstitialAd = null;
		helper.handleLoadFailed();
	}

	@Override
	public final void onAdLoaded() {
		helper.reportStatus("Received");
	}
}

package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

/**
 * Clears Podcast17356's track info flag when the track info dialog is cancelled.
 */
final class Podcast17356_OnCancelListener2 implements DialogInterface.OnCancelListener {
	final Podcast17356 podcast;

	Podcast17356_OnCancelListener2(Podcast17356 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		podcast.showingTrackInfo = false;
	}
}

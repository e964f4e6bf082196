package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

/**
 * Clears Podcast17354's track info flag when the track info dialog is cancelled.
 */
final class Podcast17354_TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Podcast17354 podcast;

	Podcast17354_TrackInfoCancelListener(Podcast17354 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		podcast.showingTrackInfo = false;
	}
}

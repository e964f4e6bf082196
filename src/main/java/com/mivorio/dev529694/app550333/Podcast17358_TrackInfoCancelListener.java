package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

/**
 * Clears Podcast17358's track info flag when the track info dialog is cancelled.
 */
final class Podcast17358_TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Podcast17358 podcast;

	Podcast17358_TrackInfoCancelListener(Podcast17358 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		podcast.showingTrackInfo = false;
	}
}

package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

/**
 * Clears Podcast17354's track info flag when the track info dialog's button is clicked.
 */
final class Podcast17354_TrackInfoDismissListener implements DialogInterface.OnClickListener {
	final Podcast17354 podcast;

	Podcast17354_TrackInfoDismissListener(Podcast17354 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		podcast.showingTrackInfo = false;
	}
}

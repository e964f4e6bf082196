package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

/**
 * Clears Podcast17358's track info flag when the track info dialog's button is clicked.
 */
final class Podcast17358_TrackInfoOkListener implements DialogInterface.OnClickListener {
	final Podcast17358 podcast;

	Podcast17358_TrackInfoOkListener(Podcast17358 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		podcast.showingTrackInfo = false;
	}
}

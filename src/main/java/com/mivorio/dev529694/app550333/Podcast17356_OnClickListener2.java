package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

/**
 * Clears Podcast17356's track info flag when the track info dialog's button is clicked.
 */
final class Podcast17356_OnClickListener2 implements DialogInterface.OnClickListener {
	final Podcast17356 podcast;

	Podcast17356_OnClickListener2(Podcast17356 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		podcast.showingTrackInfo = false;
	}
}

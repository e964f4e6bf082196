/*
 * Clears Podcast17373.showingTrackInfo when OK is pressed on the track info dialog, the same
 * effect as a cancel.
 */
package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

/**
 * OK on Podcast17373's track info dialog.
 */
final class Podcast17373_TrackInfoOkListener implements DialogInterface.OnClickListener {
	final Podcast17373 podcast;

	Podcast17373_TrackInfoOkListener(Podcast17373 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		podcast.showingTrackInfo = false;
	}
}

/*
 * Clears Podcast17374's showingTrackInfo flag when OK is pressed on the track info dialog; the
 * which argument is ignored.
 */
package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

/**
 * OK on Podcast17374's track info dialog.
 */
final class Podcast17374_TrackInfoOkListener implements DialogInterface.OnClickListener {
	final Podcast17374 podcast;

	Podcast17374_TrackInfoOkListener(Podcast17374 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		podcast.showingTrackInfo = false;
	}
}

/*
 * Clears Podcast17375's showingTrackInfo flag when OK is pressed on the track info dialog; the
 * which argument is ignored.
 */
package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

/**
 * OK on Podcast17375's track info dialog.
 */
final class Podcast17375_OkClickListener implements DialogInterface.OnClickListener {
	final Podcast17375 podcast;

	Podcast17375_OkClickListener(Podcast17375 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		podcast.showingTrackInfo = false;
	}
}

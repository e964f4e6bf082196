/*
 * Dialog button listener that only clears showingTrackInfo; the which argument is ignored.
 */
package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

/**
 * OK on Podcast17372's track info dialog.
 */
final class Podcast17372_TrackInfoOkListener implements DialogInterface.OnClickListener {
	final Podcast17372 podcast;

	Podcast17372_TrackInfoOkListener(Podcast17372 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		podcast.showingTrackInfo = false;
	}
}

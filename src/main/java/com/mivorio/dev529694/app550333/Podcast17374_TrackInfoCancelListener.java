/*
 * Clears Podcast17374's showingTrackInfo flag when the track info dialog is cancelled, the same
 * effect as its OK button.
 */
package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

/**
 * Cancel of Podcast17374's track info dialog.
 */
final class Podcast17374_TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Podcast17374 podcast;

	Podcast17374_TrackInfoCancelListener(Podcast17374 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		podcast.showingTrackInfo = false;
	}
}

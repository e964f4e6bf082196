/*
 * Clears Podcast17373.showingTrackInfo when the track info dialog is cancelled, the same effect as
 * its OK button.
 */
package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

/**
 * Cancel of Podcast17373's track info dialog.
 */
final class Podcast17373_TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Podcast17373 podcast;

	Podcast17373_TrackInfoCancelListener(Podcast17373 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		podcast.showingTrackInfo = false;
	}
}

/*
 * Cancel listener that clears showingTrackInfo, like the OK listener, so a dismissed track info
 * dialog is not treated as still showing.
 */
package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

/**
 * Cancel of Podcast17372's track info dialog.
 */
final class Podcast17372_TrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Podcast17372 podcast;

	Podcast17372_TrackInfoCancelListener(Podcast17372 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		podcast.showingTrackInfo = false;
	}
}

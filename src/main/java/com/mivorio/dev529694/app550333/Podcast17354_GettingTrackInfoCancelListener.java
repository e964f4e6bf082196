package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

/**
 * Cancels Podcast17354's running track info task when the "getting track info" dialog is cancelled.
 */
final class Podcast17354_GettingTrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Podcast17354 podcast;

	Podcast17354_GettingTrackInfoCancelListener(Podcast17354 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (podcast.infoTask != null) {
			podcast.infoTask.cancel(true);
			podcast.infoTask = null;
			podcast.pendingItem = null;
			podcast.removeDialog(3);
		}
	}
}

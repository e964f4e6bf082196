package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

/**
 * Cancel of Podcast17372's "getting track info" dialog: stops the running info task.
 */
final class Podcast17372_TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {
	final Podcast17372 podcast;

	Podcast17372_TrackInfoProgressCancelListener(Podcast17372 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (podcast.infoTask != null) {
			podcast.infoTask.cancel(true);
			podcast.infoTask = null;
			podcast.infoItem = null;
			podcast.removeDialog(3);
		}
	}
}

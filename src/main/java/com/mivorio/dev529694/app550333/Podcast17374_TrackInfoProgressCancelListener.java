package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

/**
 * Cancel of Podcast17374's "getting track info" dialog: stops the running info task.
 */
final class Podcast17374_TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {
	final Podcast17374 podcast;

	Podcast17374_TrackInfoProgressCancelListener(Podcast17374 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (podcast.trackInfoTask != null) {
			podcast.trackInfoTask.cancel(true);
			podcast.trackInfoTask = null;
			podcast.trackInfoItem = null;
			podcast.removeDialog(3);
		}
	}
}

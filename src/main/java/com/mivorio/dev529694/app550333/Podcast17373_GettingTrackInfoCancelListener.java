package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

/**
 * Cancel of Podcast17373's "getting track info" dialog: stops the running info task.
 */
final class Podcast17373_GettingTrackInfoCancelListener implements DialogInterface.OnCancelListener {
	final Podcast17373 podcast;

	Podcast17373_GettingTrackInfoCancelListener(Podcast17373 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (podcast.infoTask != null) {
			podcast.infoTask.cancel(true);
			podcast.infoTask = null;
			podcast.trackInfoItem = null;
			podcast.removeDialog(3);
		}
	}
}

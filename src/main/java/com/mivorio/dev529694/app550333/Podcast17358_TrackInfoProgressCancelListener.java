package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

/**
 * Cancels Podcast17358's running track info task when the "getting track info" dialog is cancelled.
 */
final class Podcast17358_TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {
	final Podcast17358 podcast;

	Podcast17358_TrackInfoProgressCancelListener(Podcast17358 podcast) {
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

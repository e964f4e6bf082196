/*
 * When the dialog is cancelled while a track-info task is pending, cancels that task, clears the
 * item and removes dialog 3; it does nothing once infoTask is null.
 */
package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

final class CancelTrackLoadListener implements DialogInterface.OnCancelListener {
	final Podcast17367 podcast;

	CancelTrackLoadListener(Podcast17367 podcast) {
		this.podcast = podcast;
	}

	public void onCancel(DialogInterface dlg) {
		if (this.podcast.infoTask != null) {
			this.podcast.infoTask.cancel(true);
			this.podcast.infoTask = null;
			this.podcast.trackInfoItem = null;
			this.podcast.removeDialog(3);
		}
	}
}

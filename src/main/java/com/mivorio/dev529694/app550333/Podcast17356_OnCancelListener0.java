package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

/**
 * Cancels Podcast17356's running track info task when the "getting track info" dialog is cancelled.
 */
final class Podcast17356_OnCancelListener0 implements DialogInterface.OnCancelListener {
	final Podcast17356 podcast;

	Podcast17356_OnCancelListener0(Podcast17356 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (podcast.pendingTask != null) {
			podcast.pendingTask.cancel(true);
			podcast.pendingTask = null;
			podcast.pendingItem = null;
			podcast.removeDialog(3);
		}
	}
}

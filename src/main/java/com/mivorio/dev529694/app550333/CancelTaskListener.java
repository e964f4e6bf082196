/*
 * When the loading dialog is cancelled, cancels the load task with true and calls the helpers that
 * clear it and the track-info item, then removes dialog 3. With no load task set, cancelling does
 * nothing.
 */
package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
	final Podcast17368 podcast;
	
	CancelTaskListener(Podcast17368 podcast) {
		this.podcast = podcast;
	}

	public final void onCancel(DialogInterface dialog) {
       if (this.podcast.loadTask != null) {
           this.podcast.loadTask.cancel(true);
           Podcast17368.clearLoadTask(this.podcast);
           Podcast17368.clearTrackInfoItem(this.podcast);
           this.podcast.removeDialog(3);
       }
	}

}

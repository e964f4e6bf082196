package com.mivorio.dev529694.app550333;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
	final Podcast17366 podcast;
	
	CancelTaskListener(Podcast17366 podcast) {
		this.podcast = podcast;
	}

	/**
	 * Acts only while a track-info task exists. Cancel may interrupt it, and then the screen is
	 * cleaned up.
	 */
	public final void onCancel(DialogInterface dialog) {
       if (this.podcast.trackInfoTask != null) {
           this.podcast.trackInfoTask.cancel(true);
           Podcast17366.access$5100(this.podcast);
           Podcast17366.access$4800(this.podcast);
           this.podcast.removeDialog(3);
       }
	}

}

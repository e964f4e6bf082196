/*
 * Removes dialog 3 and shows a long toast from the unable_to_get_track_info string; no track-info
 * fields are changed.
 */
package com.mivorio.dev529694.app550333;

import android.widget.Toast;

final class TrackInfoToastRunnable implements Runnable {
	final Podcast17367 podcast;

	TrackInfoToastRunnable(Podcast17367 podcast) {
		this.podcast = podcast;
	}

	public void run() {
		this.podcast.removeDialog(3);
		Toast.makeText(this.podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}

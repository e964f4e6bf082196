package com.mivorio.dev529694.app550333;

import android.widget.Toast;

/**
 * Closes Podcast17358's "getting track info" dialog and says the info could not be read.
 */
final class Podcast17358_MissingTrackInfoRunnable implements Runnable {
	final Podcast17358 podcast;

	Podcast17358_MissingTrackInfoRunnable(Podcast17358 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);
		Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}

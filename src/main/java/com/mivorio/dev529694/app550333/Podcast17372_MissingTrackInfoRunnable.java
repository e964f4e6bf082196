package com.mivorio.dev529694.app550333;

import android.widget.Toast;

/**
 * Closes Podcast17372's progress dialog and tells that no track info could be read.
 */
final class Podcast17372_MissingTrackInfoRunnable implements Runnable {
	final Podcast17372 podcast;

	Podcast17372_MissingTrackInfoRunnable(Podcast17372 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);
		Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}

package com.mivorio.dev529694.app550333;

import android.widget.Toast;

/**
 * Closes Podcast17374's progress dialog and tells that no track info could be read.
 */
final class Podcast17374_NullItemRunnable implements Runnable {
	final Podcast17374 podcast;

	Podcast17374_NullItemRunnable(Podcast17374 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);
		Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}

package com.mivorio.dev529694.app550333;

import android.widget.Toast;

/**
 * Closes Podcast17375's progress dialog and tells that no track info could be read.
 */
final class Podcast17375_ShowNullRunnable implements Runnable {
	final Podcast17375 podcast;

	Podcast17375_ShowNullRunnable(Podcast17375 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);
		Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}

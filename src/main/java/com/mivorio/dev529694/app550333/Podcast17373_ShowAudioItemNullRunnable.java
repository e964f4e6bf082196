package com.mivorio.dev529694.app550333;

import android.widget.Toast;

/**
 * Closes Podcast17373's progress dialog and tells that no track info could be read.
 */
final class Podcast17373_ShowAudioItemNullRunnable implements Runnable {
	final Podcast17373 podcast;

	Podcast17373_ShowAudioItemNullRunnable(Podcast17373 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);
		Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}

package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Blinks Podcast17357_Episode's current time while paused: each run shows or hides it.
 */
final class Podcast17357_EpisodeTimerCallback implements Runnable {
	final Podcast17357_Episode episode;

	Podcast17357_EpisodeTimerCallback(Podcast17357_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void run() {
		if (episode.timeCurrentView != null) {
			episode.timeCurrentView.setVisibility(episode.cacheLoaded ? View.VISIBLE : View.INVISIBLE);
			episode.cacheLoaded = !episode.cacheLoaded;
		}
	}
}

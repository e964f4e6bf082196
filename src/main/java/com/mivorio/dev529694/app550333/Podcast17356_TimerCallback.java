package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Blinks Podcast17356_Episode's current time while paused: each run shows or hides it.
 */
final class Podcast17356_TimerCallback implements Runnable {
	final Podcast17356_Episode episode;

	Podcast17356_TimerCallback(Podcast17356_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void run() {
		if (episode.currentTimeText != null) {
			episode.currentTimeText.setVisibility(episode.active ? View.VISIBLE : View.INVISIBLE);
			episode.active = !episode.active;
		}
	}
}

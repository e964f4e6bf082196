/*
 * Each run flips Podcast17374_Episode's current-time text between visible and invisible, with
 * episode.cacheReady as the blink phase.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Blinks Podcast17374_Episode's current-time text: each run shows or hides it.
 */
final class Podcast17374_ElapsedTimeCallback implements Runnable {
	final Podcast17374_Episode episode;

	Podcast17374_ElapsedTimeCallback(Podcast17374_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void run() {
		if (episode.currentTimeText != null) {
			if (episode.cacheReady) {
				episode.currentTimeText.setVisibility(View.VISIBLE);
			} else {
				episode.currentTimeText.setVisibility(View.INVISIBLE);
			}
			// Inverted after use, so the next run shows the opposite state.
			episode.cacheReady = !episode.cacheReady;
		}
	}
}

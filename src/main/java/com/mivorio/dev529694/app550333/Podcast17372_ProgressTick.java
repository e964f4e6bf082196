/*
 * Runnable that toggles the episode's current-time view between visible and invisible each run,
 * with cacheStarted holding the phase; running it repeatedly makes the text blink.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Blinks Podcast17372_Episode's current-time text: each run shows or hides it.
 */
final class Podcast17372_ProgressTick implements Runnable {
	final Podcast17372_Episode episode;

	Podcast17372_ProgressTick(Podcast17372_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void run() {
		if (episode.currentTimeView != null) {
			if (episode.cacheStarted) {
				episode.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				episode.currentTimeView.setVisibility(View.INVISIBLE);
			}
			episode.cacheStarted = !episode.cacheStarted;
		}
	}
}

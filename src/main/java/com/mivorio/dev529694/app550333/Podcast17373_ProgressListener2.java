/*
 * Each run flips Podcast17373_Episode's current-time text between visible and invisible, with
 * episode.cacheLoaded as the blink phase.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Blinks Podcast17373_Episode's current-time text: each run shows or hides it.
 */
final class Podcast17373_ProgressListener2 implements Runnable {
	final Podcast17373_Episode episode;

	Podcast17373_ProgressListener2(Podcast17373_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void run() {
		if (episode.timeCurrent != null) {
			if (episode.cacheLoaded) {
				episode.timeCurrent.setVisibility(View.VISIBLE);
			} else {
				episode.timeCurrent.setVisibility(View.INVISIBLE);
			}
			// Inverted after use, so the next run shows the opposite state.
			episode.cacheLoaded = !episode.cacheLoaded;
		}
	}
}

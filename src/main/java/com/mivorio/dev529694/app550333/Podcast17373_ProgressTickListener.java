/*
 * Each run flips Podcast17373's current-time text between visible and invisible, with
 * podcast.playlistLoading as the blink phase.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Blinks Podcast17373's current-time text: each run shows or hides it.
 */
final class Podcast17373_ProgressTickListener implements Runnable {
	final Podcast17373 podcast;

	Podcast17373_ProgressTickListener(Podcast17373 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		if (podcast.timeCurrentView != null) {
			if (podcast.playlistLoading) {
				podcast.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				podcast.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			// Inverted after use, so the next run shows the opposite state.
			podcast.playlistLoading = !podcast.playlistLoading;
		}
	}
}

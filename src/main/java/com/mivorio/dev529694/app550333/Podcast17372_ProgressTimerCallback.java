/*
 * Runnable that flips Podcast17372's time view between visible and invisible each run, with
 * fetchingInfo holding the phase; nothing happens while the view is null.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Blinks Podcast17372's current-time text: each run shows or hides it.
 */
final class Podcast17372_ProgressTimerCallback implements Runnable {
	final Podcast17372 podcast;

	Podcast17372_ProgressTimerCallback(Podcast17372 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		if (podcast.timeView != null) {
			if (podcast.fetchingInfo) {
				podcast.timeView.setVisibility(View.VISIBLE);
			} else {
				podcast.timeView.setVisibility(View.INVISIBLE);
			}
			podcast.fetchingInfo = !podcast.fetchingInfo;
		}
	}
}

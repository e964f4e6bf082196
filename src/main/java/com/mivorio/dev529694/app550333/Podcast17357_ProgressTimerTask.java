package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Blinks Podcast17357's current time view: each run shows or hides it.
 */
final class Podcast17357_ProgressTimerTask implements Runnable {
	final Podcast17357 podcast;

	Podcast17357_ProgressTimerTask(Podcast17357 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		if (podcast.timeCurrentView != null) {
			podcast.timeCurrentView.setVisibility(podcast.updatePending ? View.VISIBLE : View.INVISIBLE);
			podcast.updatePending = !podcast.updatePending;
		}
	}
}

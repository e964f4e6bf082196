package com.mivorio.dev529694.app550333;

import android.view.View;

final class PodcastBlinkRunnable
		implements Runnable {
	final Podcast17367 podcast;

	PodcastBlinkRunnable(Podcast17367 podcast) {
		this.podcast = podcast;
	}

	/**
	 * Each run flips the time view between visible and invisible to make it blink.
	 * infoEnabled holds the next phase.
	 */
	public void run() {
		if (this.podcast.timeCurrentView != null) {
			if (this.podcast.infoEnabled)
				this.podcast.timeCurrentView.setVisibility(View.VISIBLE);
			else
				this.podcast.timeCurrentView.setVisibility(View.INVISIBLE);
			this.podcast.infoEnabled = (!this.podcast.infoEnabled);
		}
	}
}

package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Blinks Podcast17354's current time view: each run shows or hides it.
 */
final class Podcast17354_ProgressTimerCallback implements Runnable {
	final Podcast17354 podcast;

	Podcast17354_ProgressTimerCallback(Podcast17354 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		if (podcast.timeCurrentView != null) {
			podcast.timeCurrentView.setVisibility(podcast.audioSetUp ? View.VISIBLE : View.INVISIBLE);
			podcast.audioSetUp = !podcast.audioSetUp;
		}
	}
}

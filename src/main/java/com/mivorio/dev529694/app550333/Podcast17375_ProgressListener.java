/*
 * Uses Podcast17375's restorePending flag as the blink phase and does not repost itself, so
 * repeated blinking depends on its caller scheduling it again.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Blinks Podcast17375's current-time text: each run shows or hides it.
 */
final class Podcast17375_ProgressListener implements Runnable {
	final Podcast17375 podcast;

	Podcast17375_ProgressListener(Podcast17375 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		if (podcast.timeCurrentView != null) {
			if (podcast.restorePending) {
				podcast.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				podcast.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			// Flipping the flag makes successive runs alternate: true shows the text, then false
			// hides it.
			podcast.restorePending = !podcast.restorePending;
		}
	}
}

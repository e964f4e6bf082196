/*
 * Uses Podcast17374's pendingDialog flag as the blink phase and does not repost itself, so
 * repeated blinking depends on its caller scheduling it again.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Blinks Podcast17374's current-time text: each run shows or hides it.
 */
final class Podcast17374_ProgressListener implements Runnable {
	final Podcast17374 podcast;

	Podcast17374_ProgressListener(Podcast17374 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		if (podcast.timeCurrentView != null) {
			if (podcast.pendingDialog) {
				podcast.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				podcast.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			// Flipping the flag makes successive runs alternate: true shows the text, then false
			// hides it.
			podcast.pendingDialog = !podcast.pendingDialog;
		}
	}
}

package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Blinks Podcast17356's current time view: each run shows or hides it.
 */
final class Podcast17356_ProgressTimerListener implements Runnable {
	final Podcast17356 podcast;

	Podcast17356_ProgressTimerListener(Podcast17356 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		if (podcast.currentTimeView != null) {
			podcast.currentTimeView.setVisibility(podcast.dialogPending ? View.VISIBLE : View.INVISIBLE);
			podcast.dialogPending = !podcast.dialogPending;
		}
	}
}

package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Blinks Podcast17358's current time view: each run shows or hides it.
 */
final class Podcast17358_ProgressTimerCallback implements Runnable {
	final Podcast17358 podcast;

	Podcast17358_ProgressTimerCallback(Podcast17358 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		if (podcast.timeCurrentView != null) {
			podcast.timeCurrentView.setVisibility(podcast.unusedFlag ? View.VISIBLE : View.INVISIBLE);
			podcast.unusedFlag = !podcast.unusedFlag;
		}
	}
}

package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Blinks the current time text of Podcast17355's episode screen while the timer runs.
 */
final class Podcast17355_ProgressCallback implements Runnable {
	final Podcast17355_Episode episode;

	Podcast17355_ProgressCallback(Podcast17355_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void run() {
		if (episode.currentTimeText != null) {
			episode.currentTimeText.setVisibility(episode.cachePending ? View.VISIBLE : View.INVISIBLE);
			episode.cachePending = !episode.cachePending;
		}
	}
}

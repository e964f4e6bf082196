package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Blinks Podcast17354_Episode's current time while paused: each run shows or hides it.
 */
final class Podcast17354_TickerCallback2 implements Runnable {
	final Podcast17354_Episode episode;

	Podcast17354_TickerCallback2(Podcast17354_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void run() {
		if (episode.currentTimeText != null) {
			episode.currentTimeText.setVisibility(episode.seeking ? View.VISIBLE : View.INVISIBLE);
			episode.seeking = !episode.seeking;
		}
	}
}

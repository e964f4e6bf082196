/*
 * Toggles the episode's current-time text on each run and uses cacheBound as the phase: true makes
 * the text visible, false hides it, and the flag then flips. Nothing happens while the view is
 * null.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

final class EpisodeBlinkRunnable2 implements Runnable {
	final Podcast17366_Episode episode;

	EpisodeBlinkRunnable2(Podcast17366_Episode episode) {
		this.episode = episode;
	}
	public void run() {
		if (this.episode.currentTimeText != null) {
			if (this.episode.cacheBound) {
				this.episode.currentTimeText.setVisibility(View.VISIBLE);
			} else
				this.episode.currentTimeText.setVisibility(View.INVISIBLE);
			this.episode.cacheBound = (!this.episode.cacheBound);
		}
	}
}

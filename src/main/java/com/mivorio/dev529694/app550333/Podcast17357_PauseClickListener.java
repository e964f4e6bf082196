/*
 * Passes each click on its view to the episode's pausePlayback, keeping no state but the episode
 * reference.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Pause on Podcast17357_Episode.
 */
final class Podcast17357_PauseClickListener implements View.OnClickListener {
	final Podcast17357_Episode episode;

	Podcast17357_PauseClickListener(Podcast17357_Episode episode, byte unused) {
		this.episode = episode;
	}

	public void onClick(View v) {
		this.episode.pausePlayback();
	}
}

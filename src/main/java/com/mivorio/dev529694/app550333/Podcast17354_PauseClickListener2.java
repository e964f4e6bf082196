/*
 * Click listener for the episode screen's pause button; each click calls the episode's
 * pausePlayback and nothing else.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Pause on Podcast17354_Episode.
 */
final class Podcast17354_PauseClickListener2 implements View.OnClickListener {
	final Podcast17354_Episode episode;

	Podcast17354_PauseClickListener2(Podcast17354_Episode episode) {
		this.episode = episode;
	}

	public void onClick(View v) {
		this.episode.pausePlayback();
	}
}

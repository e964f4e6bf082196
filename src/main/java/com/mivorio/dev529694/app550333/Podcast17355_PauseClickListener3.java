/*
 * Click listener for the episode screen's pause button; each click calls the episode's
 * pausePlayback and nothing else.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Pause on Podcast17355's episode screen.
 */
final class Podcast17355_PauseClickListener3 implements View.OnClickListener {
	final Podcast17355_Episode episode;

	Podcast17355_PauseClickListener3(Podcast17355_Episode episode) {
		this.episode = episode;
	}

	public void onClick(View v) {
		this.episode.pausePlayback();
	}
}

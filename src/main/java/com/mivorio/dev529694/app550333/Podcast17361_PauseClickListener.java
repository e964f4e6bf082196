/*
 * Hands every click to the episode screen's pausePlayback, whichever view was clicked; the
 * listener keeps nothing but that screen.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Pause on Podcast17361_Episode's screen.
 */
final class Podcast17361_PauseClickListener implements View.OnClickListener {
	final Podcast17361_Episode episode;

	Podcast17361_PauseClickListener(Podcast17361_Episode episode, byte unused) {
		this.episode = episode;
	}

	public void onClick(View v) {
		this.episode.pausePlayback();
	}
}

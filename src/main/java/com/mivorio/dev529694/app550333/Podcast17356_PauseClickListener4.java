/*
 * Forwards each click on its view to the episode's pausePlayback and holds no state beyond the
 * episode reference.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Pause on Podcast17356_Episode.
 */
final class Podcast17356_PauseClickListener4 implements View.OnClickListener {
	final Podcast17356_Episode episode;

	Podcast17356_PauseClickListener4(Podcast17356_Episode episode, byte unused) {
		this.episode = episode;
	}

	public void onClick(View v) {
		this.episode.pausePlayback();
	}
}

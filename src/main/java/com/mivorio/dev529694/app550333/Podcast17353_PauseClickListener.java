/*
 * Forwards a click to the episode screen's pausePlayback; the byte argument to the constructor is
 * not stored.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Pause on Podcast17353's episode screen.
 */
final class Podcast17353_PauseClickListener implements View.OnClickListener {
	final Podcast17353_Episode episode;

	Podcast17353_PauseClickListener(Podcast17353_Episode episode, byte unused) {
		this.episode = episode;
	}

	public void onClick(View v) {
		this.episode.pausePlayback();
	}
}

/*
 * Forwards any click to the episode screen's pausePlayback; the clicked view is not looked at.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Pause on Podcast17363_Episode's screen.
 */
final class Podcast17363_PauseClickListener implements View.OnClickListener {
	final Podcast17363_Episode episode;

	Podcast17363_PauseClickListener(Podcast17363_Episode episode, byte unused) {
		this.episode = episode;
	}

	public void onClick(View v) {
		this.episode.pausePlayback();
	}
}

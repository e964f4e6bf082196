/*
 * Forwards a click on the pause control to the episode's pausePlayback; the clicked view is
 * ignored.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Pause on Podcast17360_Episode's screen.
 */
final class Podcast17360_PauseClickListener6 implements View.OnClickListener {
	final Podcast17360_Episode episode;

	Podcast17360_PauseClickListener6(Podcast17360_Episode episode, byte unused) {
		this.episode = episode;
	}

	public void onClick(View v) {
		this.episode.pausePlayback();
	}
}

/*
 * Click listener that forwards to Podcast17372_Episode.pauseTrack; the byte constructor argument
 * is ignored.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Pause on Podcast17372_Episode.
 */
final class Podcast17372_PauseClickListener implements View.OnClickListener {
	final Podcast17372_Episode episode;

	Podcast17372_PauseClickListener(Podcast17372_Episode episode, byte unused) {
		this.episode = episode;
	}

	public void onClick(View v) {
		this.episode.pauseTrack();
	}
}

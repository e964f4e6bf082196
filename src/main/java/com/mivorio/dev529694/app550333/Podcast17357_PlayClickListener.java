package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Play on Podcast17357_Episode: plays the episode in the screen's play mode.
 */
final class Podcast17357_PlayClickListener implements View.OnClickListener {
	final Podcast17357_Episode episode;

	Podcast17357_PlayClickListener(Podcast17357_Episode episode, byte unused) {
		this.episode = episode;
	}

	public void onClick(View v) {
		this.episode.play(this.episode.playMode);
		Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17357");
	}
}

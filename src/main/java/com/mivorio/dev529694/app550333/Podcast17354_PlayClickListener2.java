package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Play on Podcast17354_Episode: plays the episode in the screen's play mode.
 */
final class Podcast17354_PlayClickListener2 implements View.OnClickListener {
	final Podcast17354_Episode episode;

	Podcast17354_PlayClickListener2(Podcast17354_Episode episode) {
		this.episode = episode;
	}

	public void onClick(View v) {
		this.episode.playWithMode(this.episode.streamMode);
		Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17354");
	}
}

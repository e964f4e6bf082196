package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Play on Podcast17360_Episode's screen: plays the episode in the screen's play mode.
 */
final class Podcast17360_PlayClickListener7 implements View.OnClickListener {
	final Podcast17360_Episode episode;

	Podcast17360_PlayClickListener7(Podcast17360_Episode episode, byte unused) {
		this.episode = episode;
	}

	public void onClick(View v) {
		this.episode.playWithMode(this.episode.streamMode);
		Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17360");
	}
}

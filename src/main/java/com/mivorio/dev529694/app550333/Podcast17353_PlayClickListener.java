package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Play on Podcast17353's episode screen: plays the episode in the screen's play mode.
 */
final class Podcast17353_PlayClickListener implements View.OnClickListener {
	final Podcast17353_Episode episode;

	Podcast17353_PlayClickListener(Podcast17353_Episode episode, byte unused) {
		this.episode = episode;
	}

	public void onClick(View v) {
		this.episode.playTrack(this.episode.playbackMode);
		Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17353");
	}
}

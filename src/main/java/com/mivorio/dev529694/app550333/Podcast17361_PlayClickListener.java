package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Play on Podcast17361_Episode's screen: plays the episode in the screen's play mode.
 */
final class Podcast17361_PlayClickListener implements View.OnClickListener {
	final Podcast17361_Episode episode;

	Podcast17361_PlayClickListener(Podcast17361_Episode episode, byte unused) {
		this.episode = episode;
	}

	public void onClick(View v) {
		this.episode.playTrack(this.episode.playMode);
		Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17361");
	}
}

package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Play on Podcast17372_Episode: plays the episode in the screen's play mode.
 */
final class Podcast17372_PlayClickListener implements View.OnClickListener {
	final Podcast17372_Episode episode;

	Podcast17372_PlayClickListener(Podcast17372_Episode episode, byte unused) {
		this.episode = episode;
	}

	public void onClick(View v) {
		Podcast17372_Episode.startPlayback(this.episode, this.episode.playMode);
		Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17372");
	}
}

package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Play on Podcast17356_Episode: plays the episode in the screen's play mode.
 */
final class Podcast17356_PlayClickListener4 implements View.OnClickListener {
	final Podcast17356_Episode episode;

	Podcast17356_PlayClickListener4(Podcast17356_Episode episode, byte unused) {
		this.episode = episode;
	}

	public void onClick(View v) {
		this.episode.startPlayback(this.episode.playMode);
		Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17356");
	}
}

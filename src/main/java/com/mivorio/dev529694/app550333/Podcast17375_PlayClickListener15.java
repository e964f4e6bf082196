package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Play on Podcast17375_Episode: plays the episode in the screen's play mode.
 */
final class Podcast17375_PlayClickListener15 implements View.OnClickListener {
	final Podcast17375_Episode episode;

	Podcast17375_PlayClickListener15(Podcast17375_Episode episode, byte unused) {
		this.episode = episode;
	}

	public void onClick(View v) {
		this.episode.startPlayback(this.episode.playMode);
		Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17375");
	}
}

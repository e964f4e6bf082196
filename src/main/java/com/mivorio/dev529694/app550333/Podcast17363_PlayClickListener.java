package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Play on Podcast17363_Episode's screen: plays the episode in the screen's play mode.
 */
final class Podcast17363_PlayClickListener implements View.OnClickListener {
	final Podcast17363_Episode episode;

	Podcast17363_PlayClickListener(Podcast17363_Episode episode, byte unused) {
		this.episode = episode;
	}

	public void onClick(View v) {
		this.episode.playOrStream(this.episode.playMode);
		Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17363");
	}
}

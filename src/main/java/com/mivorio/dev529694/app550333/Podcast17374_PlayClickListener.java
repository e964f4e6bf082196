package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Play on Podcast17374_Episode: plays the episode in the screen's play mode.
 */
final class Podcast17374_PlayClickListener implements View.OnClickListener {
	final Podcast17374_Episode episode;

	Podcast17374_PlayClickListener(Podcast17374_Episode episode, byte unused) {
		this.episode = episode;
	}

	public void onClick(View v) {
		this.episode.playTrack(this.episode.playMode);
		Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17374");
	}
}

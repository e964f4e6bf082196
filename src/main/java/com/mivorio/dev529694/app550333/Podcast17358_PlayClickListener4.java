package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Play on Podcast17358_Episode: plays the episode in the screen's play mode.
 */
final class Podcast17358_PlayClickListener4 implements View.OnClickListener {
	final Podcast17358_Episode episode;

	Podcast17358_PlayClickListener4(Podcast17358_Episode episode) {
		this.episode = episode;
	}

	public void onClick(View v) {
		this.episode.startPlayback(this.episode.playMode);
		Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17358");
	}
}

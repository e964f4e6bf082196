package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Play on Podcast17355's episode screen: plays the episode in the screen's play mode.
 */
final class Podcast17355_PlayClickListener3 implements View.OnClickListener {
	final Podcast17355_Episode episode;

	Podcast17355_PlayClickListener3(Podcast17355_Episode episode) {
		this.episode = episode;
	}

	public void onClick(View v) {
		Podcast17355_Episode.beginPlayback(this.episode, this.episode.streamMode);
		Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17355");
	}
}

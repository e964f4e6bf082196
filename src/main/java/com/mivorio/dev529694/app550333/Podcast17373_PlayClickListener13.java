package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Play on Podcast17373_Episode: plays the episode in the screen's play mode.
 */
final class Podcast17373_PlayClickListener13 implements View.OnClickListener {
	final Podcast17373_Episode episode;

	Podcast17373_PlayClickListener13(Podcast17373_Episode episode, byte unused) {
		this.episode = episode;
	}

	public void onClick(View v) {
		this.episode.playCurrentTrack(this.episode.streamMode);
		Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17373");
	}
}

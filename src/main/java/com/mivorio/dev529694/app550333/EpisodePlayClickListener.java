/*
 * On every click, starts playback in the episode's current playMode and then sends a Play tracking
 * event for this podcast episode.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

final class EpisodePlayClickListener implements View.OnClickListener {
	final Podcast17366_Episode episode;

	EpisodePlayClickListener(Podcast17366_Episode episode) {
		this.episode = episode;
	}

	public void onClick(View v) {
		this.episode.playWithMode(this.episode.playMode);
		Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17366");
	}
}

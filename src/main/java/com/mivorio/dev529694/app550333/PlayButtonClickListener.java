/*
 * Starts playback in the episode's current playerMode and then sends a tracking event. The byte
 * constructor argument is ignored.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

final class PlayButtonClickListener implements View.OnClickListener {
	final Podcast17365_Episode episode;
	
	private PlayButtonClickListener(Podcast17365_Episode episode) {
		this.episode = episode;
	}

	PlayButtonClickListener(Podcast17365_Episode episode, byte marker) {
		this(episode);
	}

	public final void onClick(View v) {
		episode.startPlayback(episode.playerMode);
        Analytics.sendTrackingEvent("Podcast Episode", "Play", "Podcast17365");
	};

}

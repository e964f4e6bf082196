/*
 * Pauses playback through the episode screen when the attached view is clicked. The byte
 * constructor argument is ignored and only exposes the private constructor to the package.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

final class EpisodeClickListener implements View.OnClickListener {
	final Podcast17365_Episode episode;
	
	private EpisodeClickListener(Podcast17365_Episode episode) {
		this.episode = episode;
	}

	EpisodeClickListener(Podcast17365_Episode episode, byte marker) {
		this(episode);
	}

	public final void onClick(View v) {
		episode.pausePlayback();
	};

}

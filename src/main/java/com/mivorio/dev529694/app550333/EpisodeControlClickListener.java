/*
 * Forwards any click on its view to the episode's pausePlayback, whichever view was clicked.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

final class EpisodeControlClickListener implements View.OnClickListener {
	final Podcast17366_Episode episode;

	EpisodeControlClickListener(Podcast17366_Episode episode) {
		this.episode = episode;
	}

	public void onClick(View v) {
		this.episode.pausePlayback();
	}
}

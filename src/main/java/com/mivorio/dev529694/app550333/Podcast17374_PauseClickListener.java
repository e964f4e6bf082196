/*
 * Click handler that pauses Podcast17374_Episode through its pausePlayback method.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Pause on Podcast17374_Episode.
 */
final class Podcast17374_PauseClickListener implements View.OnClickListener {
	final Podcast17374_Episode episode;

	/**
	 * The byte parameter is not read.
	 */
	Podcast17374_PauseClickListener(Podcast17374_Episode episode, byte unused) {
		this.episode = episode;
	}

	public void onClick(View v) {
		this.episode.pausePlayback();
	}
}

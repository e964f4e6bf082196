/*
 * Click handler that pauses Podcast17373_Episode through its pausePlayback method.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Pause on Podcast17373_Episode.
 */
final class Podcast17373_PauseClickListener12 implements View.OnClickListener {
	final Podcast17373_Episode episode;

	/**
	 * The byte parameter is not read.
	 */
	Podcast17373_PauseClickListener12(Podcast17373_Episode episode, byte unused) {
		this.episode = episode;
	}

	public void onClick(View v) {
		this.episode.pausePlayback();
	}
}

/*
 * Click handler that calls Podcast17358_Episode's pausePlayback; it keeps no state besides the
 * screen it acts on.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Pause on Podcast17358_Episode.
 */
final class Podcast17358_PauseClickListener4 implements View.OnClickListener {
	final Podcast17358_Episode episode;

	Podcast17358_PauseClickListener4(Podcast17358_Episode episode) {
		this.episode = episode;
	}

	public void onClick(View v) {
		this.episode.pausePlayback();
	}
}

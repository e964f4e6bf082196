/*
 * Forwards each click, whatever view it comes from, to Podcast17375_Episode.pausePlayback.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Pause on Podcast17375_Episode.
 */
final class Podcast17375_PauseClickListener14 implements View.OnClickListener {
	final Podcast17375_Episode episode;

	Podcast17375_PauseClickListener14(Podcast17375_Episode episode, byte unused) {
		this.episode = episode;
	}

	public void onClick(View v) {
		this.episode.pausePlayback();
	}
}

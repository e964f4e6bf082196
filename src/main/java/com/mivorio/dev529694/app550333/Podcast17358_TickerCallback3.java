package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Blinks Podcast17358_Episode's current time while paused: each run shows or hides it.
 */
final class Podcast17358_TickerCallback3 implements Runnable {
	final Podcast17358_Episode episode;

	Podcast17358_TickerCallback3(Podcast17358_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void run() {
		if (episode.timeCurrentView != null) {
			episode.timeCurrentView.setVisibility(episode.stateFlag ? View.VISIBLE : View.INVISIBLE);
			episode.stateFlag = !episode.stateFlag;
		}
	}
}

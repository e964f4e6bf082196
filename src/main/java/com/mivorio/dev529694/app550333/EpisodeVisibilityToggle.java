/*
 * Blinks the current-time text. Each run makes it visible if cacheRegistered is true and invisible
 * otherwise, then inverts cacheRegistered, so repeated runs alternate. A null text view makes the
 * run a no-op.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

final class EpisodeVisibilityToggle implements Runnable {
	final Podcast17365_Episode episode;

	EpisodeVisibilityToggle(Podcast17365_Episode episode) {
		this.episode = episode;
	}
	
	public final void run() {
		if (this.episode.currentTimeText != null) {
		    if (this.episode.cacheRegistered) {
		        this.episode.currentTimeText.setVisibility(View.VISIBLE);
		    } else {
		        this.episode.currentTimeText.setVisibility(View.INVISIBLE);
		    }
		    this.episode.cacheRegistered = !this.episode.cacheRegistered;
		}
	}
	
}

/*
 * Copies the player's position into Podcast17373's seek bar and time text. While the player is
 * playing it posts itself on the seek bar again one second later, so a single post keeps the
 * display moving until playback stops.
 */
package com.mivorio.dev529694.app550333;

/**
 * Moves Podcast17373's seek bar and time text to the player's position; reposts itself every second
 * while playing.
 */
final class Podcast17373_RefreshListRunnable implements Runnable {
	final Podcast17373 podcast;

	Podcast17373_RefreshListRunnable(Podcast17373 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		if (podcast.audioService != null && podcast.seekBar != null) {
			int position = podcast.audioService.getPosition();
			// A position of -1 shows "0:00" in the text.
			if (position != -1) {
				podcast.seekBar.setProgress(position);
				if (podcast.timeCurrentView != null) {
					podcast.timeCurrentView.setText(TimeFormatter.formatMillis(position));
				}
			} else {
				podcast.seekBar.setProgress(position);
				if (podcast.timeCurrentView != null) {
					podcast.timeCurrentView.setText("0:00");
				}
			}
			if (podcast.audioService.isPlaying()) {
				podcast.seekBar.postDelayed(podcast.refreshRunnable, 1000);
			}
		}
	}
}

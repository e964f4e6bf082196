package com.mivorio.dev529694.app550333;

/**
 * Moves Podcast17357's seek bar and current time to the player's position, once a second while playing.
 */
final class Podcast17357_RefreshRunnable implements Runnable {
	final Podcast17357 podcast;

	Podcast17357_RefreshRunnable(Podcast17357 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		if (podcast.audioService != null && podcast.progressBar != null) {
			int position = podcast.audioService.getPosition();
			podcast.progressBar.setProgress(position);
			if (podcast.timeCurrentView != null) {
				podcast.timeCurrentView.setText(TimeFormatter.formatMillis(position));
			}
			if (podcast.audioService.isPlaying()) {
				podcast.progressBar.postDelayed(podcast.refreshRunnable, 1000);
			}
		}
	}
}

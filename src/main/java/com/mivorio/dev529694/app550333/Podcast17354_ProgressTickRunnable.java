package com.mivorio.dev529694.app550333;

/**
 * Moves Podcast17354's seek bar and current time to the player's position, once a second while playing.
 */
final class Podcast17354_ProgressTickRunnable implements Runnable {
	final Podcast17354 podcast;

	Podcast17354_ProgressTickRunnable(Podcast17354 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		if (podcast.audioService != null && podcast.seekBar != null) {
			int position = podcast.audioService.getPosition();
			podcast.seekBar.setProgress(position);
			if (podcast.timeCurrentView != null) {
				podcast.timeCurrentView.setText(TimeFormatter.formatMillis(position));
			}
			if (podcast.audioService.isPlaying()) {
				podcast.seekBar.postDelayed(podcast.tickRunnable, 1000);
			}
		}
	}
}

package com.mivorio.dev529694.app550333;

/**
 * Moves Podcast17375's seek bar and time text to the player's position; reposts itself every second
 * while playing.
 */
final class Podcast17375_RefreshRunnable implements Runnable {
	final Podcast17375 podcast;

	Podcast17375_RefreshRunnable(Podcast17375 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		if (podcast.audioService != null && podcast.progressBar != null) {
			int position = podcast.audioService.getPosition();
			if (position != -1) {
				podcast.progressBar.setProgress(position);
				podcast.showCurrentTime(TimeFormatter.formatMillis(position));
			} else {
				podcast.progressBar.setProgress(position);
				podcast.showCurrentTime("0:00");
			}
			if (podcast.audioService.isPlaying()) {
				podcast.progressBar.postDelayed(podcast.refreshRunnable, 1000);
			}
		}
	}
}

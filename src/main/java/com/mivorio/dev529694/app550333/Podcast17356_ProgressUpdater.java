package com.mivorio.dev529694.app550333;

/**
 * Moves Podcast17356's seek bar and current time to the player's position, once a second while playing.
 */
final class Podcast17356_ProgressUpdater implements Runnable {
	final Podcast17356 podcast;

	Podcast17356_ProgressUpdater(Podcast17356 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		if (podcast.audioService != null && podcast.progressBar != null) {
			int position = podcast.audioService.getPosition();
			podcast.progressBar.setProgress(position);
			if (podcast.currentTimeView != null) {
				podcast.currentTimeView.setText(TimeFormatter.formatMillis(position));
			}
			if (podcast.audioService.isPlaying()) {
				podcast.progressBar.postDelayed(podcast.progressUpdater, 1000);
			}
		}
	}
}

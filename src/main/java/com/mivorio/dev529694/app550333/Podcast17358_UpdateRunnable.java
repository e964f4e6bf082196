package com.mivorio.dev529694.app550333;

/**
 * Moves Podcast17358's seek bar and current time to the player's position, once a second while playing.
 */
final class Podcast17358_UpdateRunnable implements Runnable {
	final Podcast17358 podcast;

	Podcast17358_UpdateRunnable(Podcast17358 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		if (podcast.audioService != null && podcast.seekBar != null) {
			int position = podcast.audioService.getPosition();
			podcast.seekBar.setProgress(position);
			podcast.setCurrentTimeText(TimeFormatter.formatMillis(position));
			if (podcast.audioService.isPlaying()) {
				podcast.seekBar.postDelayed(podcast.updateRunnable, 1000);
			}
		}
	}
}

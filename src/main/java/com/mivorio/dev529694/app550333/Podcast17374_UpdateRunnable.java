package com.mivorio.dev529694.app550333;

/**
 * Moves Podcast17374's seek bar and time text to the player's position; reposts itself every second
 * while playing.
 */
final class Podcast17374_UpdateRunnable implements Runnable {
	final Podcast17374 podcast;

	Podcast17374_UpdateRunnable(Podcast17374 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		if (podcast.audioService != null && podcast.seekBar != null) {
			int position = podcast.audioService.getPosition();
			if (position != -1) {
				podcast.seekBar.setProgress(position);
				Podcast17374.setCurrentTime(podcast, Podcast17374.formatPosition(position));
			} else {
				podcast.seekBar.setProgress(position);
				Podcast17374.setCurrentTime(podcast, "0:00");
			}
			if (podcast.audioService.isPlaying()) {
				podcast.seekBar.postDelayed(podcast.updateRunnable, 1000);
			}
		}
	}
}

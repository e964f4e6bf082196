package com.mivorio.dev529694.app550333;

/**
 * Moves Podcast17372's seek bar and time text to the player's position; reposts itself every second
 * while playing.
 */
final class Podcast17372_UpdateRunnable implements Runnable {
	final Podcast17372 podcast;

	Podcast17372_UpdateRunnable(Podcast17372 podcast) {
		this.podcast = podcast;
	}

	@Override
	public final void run() {
		if (podcast.audioService != null && podcast.seekBar != null) {
			int position = podcast.audioService.getPosition();
			if (position != -1) {
				podcast.seekBar.setProgress(position);
				if (podcast.timeView != null) {
					podcast.timeView.setText(TimeFormatter.formatMillis(position));
				}
			} else {
				podcast.seekBar.setProgress(position);
				if (podcast.timeView != null) {
					podcast.timeView.setText("0:00");
				}
			}
			if (podcast.audioService.isPlaying()) {
				podcast.seekBar.postDelayed(podcast.updateRunnable, 1000);
			}
		}
	}
}

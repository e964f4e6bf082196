/*
 * Self-reposting tick for Podcast17357_Episode's seek bar and time. It runs only while the player
 * is playing or paused and writes the position only when the player's playlist and track index
 * match this episode. It reposts via seekUpdater every 1000 ms only while playing, so a pause
 * stops it.
 */
package com.mivorio.dev529694.app550333;

/**
 * Moves Podcast17357_Episode's seek bar and current time to the player's position while this episode plays,
 * once a second.
 */
final class Podcast17357_SeekUpdater implements Runnable {
	final Podcast17357_Episode episode;

	Podcast17357_SeekUpdater(Podcast17357_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void run() {
		if (episode.seekBar != null && episode.audioService != null && (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
			if (episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
					&& episode.audioService.getTrackIndex() == episode.trackIndex) {
				// A negative position is raised to 0 before it is shown.
				int progress = Math.max(episode.audioService.getPosition(), 0);
				episode.seekBar.setProgress(progress);
				episode.setCurrentTime(TimeFormatter.formatMillis(progress));
			}
			if (episode.audioService.isPlaying()) {
				episode.seekBar.postDelayed(episode.seekUpdater, 1000);
			}
		}
	}
}

/*
 * Self-reposting tick for Podcast17356_Episode's seek bar and time text. It acts only while the
 * player is playing or paused and updates only when the player's playlist and track index are this
 * episode's. It reposts itself through positionUpdater every 1000 ms while playing, so a pause
 * ends the loop.
 */
package com.mivorio.dev529694.app550333;

/**
 * Moves Podcast17356_Episode's seek bar and current time to the player's position while this episode plays,
 * once a second.
 */
final class Podcast17356_PositionUpdater2 implements Runnable {
	final Podcast17356_Episode episode;

	Podcast17356_PositionUpdater2(Podcast17356_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void run() {
		if (episode.seekBar != null && episode.audioService != null && (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
			if (episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
					&& episode.audioService.getTrackIndex() == episode.currentTrack) {
				// A negative position is clamped to 0 before it reaches the bar and the text.
				int progress = Math.max(episode.audioService.getPosition(), 0);
				episode.seekBar.setProgress(progress);
				episode.setCurrentTimeText(TimeFormatter.formatMillis(progress));
			}
			if (episode.audioService.isPlaying()) {
				episode.seekBar.postDelayed(episode.positionUpdater, 1000);
			}
		}
	}
}

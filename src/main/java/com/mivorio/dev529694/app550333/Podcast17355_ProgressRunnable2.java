/*
 * Shows the player's position on the episode screen's seek bar and time text while the player
 * holds this playlist and is on this screen's track.
 */
package com.mivorio.dev529694.app550333;

/**
 * Moves the seek bar of Podcast17355's episode screen with the player, every second while playing.
 */
final class Podcast17355_ProgressRunnable2 implements Runnable {
	final Podcast17355_Episode episode;

	Podcast17355_ProgressRunnable2(Podcast17355_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void run() {
		if (episode.seekBar != null && episode.audioService != null
				&& (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
			if (episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
					&& episode.audioService.getTrackIndex() == episode.currentTrack) {
				int progress = episode.audioService.getPosition();
				// A position of 0 or below shows as 0 on the bar and as the fixed text 0:00, not
				// as a formatted value.
				episode.seekBar.setProgress(progress > 0 ? progress : 0);
				episode.setCurrentTimeText(progress > 0 ? TimeFormatter.formatMillis(progress) : "0:00");
			}
			// Reposts itself after 1000 ms only while playing, so a paused player gets one update
			// and the chain ends.
			if (episode.audioService.isPlaying()) {
				episode.seekBar.postDelayed(episode.progressUpdater, 1000);
			}
		}
	}
}

package com.mivorio.dev529694.app550333;

/**
 * Moves Podcast17373_Episode's seek bar to the player's position while the player is on this track; reposts
 * itself every second while playing.
 */
final class Podcast17373_ProgressRunnable2 implements Runnable {
	final Podcast17373_Episode episode;

	Podcast17373_ProgressRunnable2(Podcast17373_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void run() {
		if (episode.seekBar != null && episode.audioService != null
				&& (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
			if (episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
					&& episode.audioService.getTrackIndex() == episode.currentTrack) {
				int progress = episode.audioService.getPosition();
				if (progress > 0) {
					episode.seekBar.setProgress(progress);
					episode.setCurrentTime(TimeFormatter.formatMillis(progress));
				} else {
					episode.seekBar.setProgress(0);
					episode.setCurrentTime("0:00");
				}
			}
			if (episode.audioService.isPlaying()) {
				episode.seekBar.postDelayed(episode.progressRunnable, 1000);
			}
		}
	}
}

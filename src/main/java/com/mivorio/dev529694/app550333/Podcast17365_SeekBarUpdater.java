/*
 * Runnable that, while the audio service plays or pauses this episode screen's own track, copies
 * its position to the seek bar and time text, then reposts the screen's seekUpdater after 1000 ms
 * only while playing.
 */
package com.mivorio.dev529694.app550333;

/**
 * Moves the seek bar of Podcast17365's episode screen with the player, every second while playing.
 */
final class Podcast17365_SeekBarUpdater implements Runnable {
	final Podcast17365_Episode episode;

	Podcast17365_SeekBarUpdater(Podcast17365_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void run() {
		// A missing bar or service, or a player neither playing nor paused, ends the loop with no
		// update.
		if (episode.seekBar != null && episode.audioService != null
				&& (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
			if (episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
					&& episode.audioService.getTrackIndex() == episode.trackIndex) {
				int progress = episode.audioService.getPosition();
				// Zero and negative positions both show as 0 and "0:00".
				episode.seekBar.setProgress(progress > 0 ? progress : 0);
				episode.setCurrentTime(progress > 0 ? TimeFormatter.formatMillis(progress) : "0:00");
			}
			if (episode.audioService.isPlaying()) {
				episode.seekBar.postDelayed(episode.seekUpdater, 1000);
			}
		}
	}
}

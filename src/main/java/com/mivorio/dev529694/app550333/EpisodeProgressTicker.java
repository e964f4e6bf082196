/*
 * Draws the playback position into the episode's seek bar and time text while the service is
 * playing or paused. It then reposts episode.positionUpdater after 1000 ms while playing, so the
 * refresh repeats until playback stops.
 */
package com.mivorio.dev529694.app550333;

final class EpisodeProgressTicker implements Runnable {
	final Podcast17366_Episode episode;

	EpisodeProgressTicker(Podcast17366_Episode episode) {
		this.episode = episode;
	}

	public void run() {
		if ((this.episode.seekBar != null) && (this.episode.audioService != null) && ((this.episode.audioService.isPlaying()) || (this.episode.audioService.isPaused()))) {

			boolean p = (this.episode.playlist != null) && (this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist()));
			// On another playlist or track nothing is drawn, but the repost check below still
			// runs.
			if ((!p) || (this.episode.audioService.getTrackIndex() != this.episode.trackIndex)) {

			} else {
				int position = this.episode.audioService.getPosition();
				// A position of 0 or less shows 0:00 with the bar at 0.
				if (position > 0) {
					this.episode.seekBar.setProgress(position);
					episode.setCurrentTimeText(TimeFormatter.formatMillis(position));
				} else {
					episode.seekBar.setProgress(0);
					episode.setCurrentTimeText("0:00");
				}
			}

			if (this.episode.audioService.isPlaying())
				this.episode.seekBar.postDelayed(this.episode.positionUpdater, 1000L);
		}
	}
}

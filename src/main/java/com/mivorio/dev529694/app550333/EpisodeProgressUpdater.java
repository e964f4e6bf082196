/*
 * Runs one tick of the episode's position display. While the playback service is playing or paused
 * on this episode's playlist and track, it copies the position into the seek bar and the
 * current-time text. It reposts positionUpdater after 1000 ms only while playing, so a pause ends
 * the cycle after one last draw.
 */
package com.mivorio.dev529694.app550333;

final class EpisodeProgressUpdater implements Runnable {
	final Podcast17366_Episode episode;

	EpisodeProgressUpdater(Podcast17366_Episode episode) {
		this.episode = episode;
	}
	public void run() {
		if ((this.episode.seekBar != null) && (this.episode.audioService != null) && ((this.episode.audioService.isPlaying()) || (this.episode.audioService.isPaused()))) {
			boolean p = (this.episode.playlist != null) && (this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist()));

			// A different playlist or track skips the draw but not the repost check.
			if ((!p) || (this.episode.audioService.getTrackIndex() != this.episode.trackIndex)) {

			} else {
				int position = this.episode.audioService.getPosition();

				// For example, 65000 ms is passed through TimeFormatter.formatMillis, while 0 or a
				// negative value shows 0:00.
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

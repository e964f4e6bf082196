/*
 * Applies the user's drags of the episode seek bar. Progress changes made by code are ignored, and
 * nothing happens when there is no playback service.
 */
package com.mivorio.dev529694.app550333;

import android.widget.SeekBar;

final class EpisodeSeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
	final Podcast17366_Episode episode;

	EpisodeSeekBarListener2(Podcast17366_Episode episode) {
		this.episode = episode;
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			if (this.episode.audioService != null) {
				boolean p = (this.episode.playlist != null) && (this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist()));

				// The service seeks only when it is on this episode's playlist and track; the time
				// text and the stored progress are updated either way.
				if ((!p) || (this.episode.audioService.getTrackIndex() != this.episode.trackIndex)) {

				} else {
					this.episode.audioService.seekTo(progress);
				}
				this.episode.setCurrentTimeText(TimeFormatter.formatMillis(progress));
				// Records the dragged position in milliseconds against the current URI in the
				// cache service.
				if (this.episode.cacheService != null) {
					this.episode.cacheService.setProgress(this.episode.getCurrentUri(), progress);
				}
			}
		}
	}
}

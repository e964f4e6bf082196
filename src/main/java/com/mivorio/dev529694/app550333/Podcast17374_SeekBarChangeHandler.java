package com.mivorio.dev529694.app550333;

import android.widget.SeekBar;

/**
 * Seek bar of Podcast17374_Episode: a user drag seeks the player when it is on this track, shows the time and
 * stores the position for the shown track.
 */
final class Podcast17374_SeekBarChangeHandler implements SeekBar.OnSeekBarChangeListener {
	final Podcast17374_Episode episode;

	Podcast17374_SeekBarChangeHandler(Podcast17374_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && episode.audioService != null) {
			boolean seek = episode.playlist != null
					&& episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
					&& episode.audioService.getTrackIndex() == episode.currentTrack;
			if (seek) {
				episode.audioService.seekTo(progress);
			}
			episode.setCurrentTime(TimeFormatter.formatMillis(progress));
			if (episode.cacheService != null) {
				episode.cacheService.setProgress(episode.getCurrentUri(), progress);
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}

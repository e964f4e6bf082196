package com.mivorio.dev529694.app550333;

import android.widget.SeekBar;

/**
 * Podcast17358_Episode's seek bar: a user's move seeks the player when this episode plays, shows the time and
 * stores the position in the cache.
 */
final class Podcast17358_SeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
	final Podcast17358_Episode episode;

	Podcast17358_SeekBarListener2(Podcast17358_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && episode.audioService != null) {
			if (episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
					&& episode.audioService.getTrackIndex() == episode.currentTrack) {
				episode.audioService.seekTo(progress);
			}
			episode.setTimeCurrent(TimeFormatter.formatMillis(progress));
			if (episode.cacheService != null) {
				episode.cacheService.setProgress(episode.getCurrentUrl(), progress);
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

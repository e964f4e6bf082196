package com.mivorio.dev529694.app550333;

import android.widget.SeekBar;

/**
 * Podcast17354_Episode's seek bar: a user's move seeks the player when this episode plays, shows the time and
 * stores the position in the cache.
 */
final class Podcast17354_SeekListener2 implements SeekBar.OnSeekBarChangeListener {
	final Podcast17354_Episode episode;

	Podcast17354_SeekListener2(Podcast17354_Episode episode) {
		this.episode = episode;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && episode.audioService != null) {
			if (episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
					&& episode.audioService.getTrackIndex() == episode.currentTrack) {
				episode.audioService.seekTo(progress);
			}
			episode.setCurrentTimeText(TimeFormatter.formatMillis(progress));
			if (episode.audioCache != null) {
				episode.audioCache.setProgress(episode.getCurrentUri(), progress);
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

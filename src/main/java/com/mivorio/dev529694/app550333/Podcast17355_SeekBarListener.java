package com.mivorio.dev529694.app550333;

import android.widget.SeekBar;

/**
 * A drag on the seek bar of Podcast17355's episode screen seeks the player when it is on this
 * track, and always stores the position in the cache.
 */
final class Podcast17355_SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final Podcast17355_Episode episode;

	Podcast17355_SeekBarListener(Podcast17355_Episode episode) {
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
				episode.audioCache.setProgress(episode.getCurrentUrl(), progress);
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

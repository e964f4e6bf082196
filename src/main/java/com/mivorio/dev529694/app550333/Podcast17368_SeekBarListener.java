/*
 * Handles seek bar drags made by the user. It seeks the audio service only when that service plays
 * the episode's shown track in the same playlist. For any user drag while a service is bound, it
 * updates the time text and, when a cache service exists, stores the position under the current
 * URI.
 */
package com.mivorio.dev529694.app550333;

import android.widget.SeekBar;

/**
 * Seeks the shown track when the user moves the seek bar, and keeps the position in the cache
 */
final class Podcast17368_SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Podcast17368_Episode episode;

    Podcast17368_SeekBarListener(Podcast17368_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Calls to setProgress from code pass fromUser as false and are ignored here, so the
        // one-second updater never feeds back into seekTo.
        if (fromUser && episode.audioService != null) {
            if (episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
                    && episode.audioService.getTrackIndex() == episode.trackIndex) {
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

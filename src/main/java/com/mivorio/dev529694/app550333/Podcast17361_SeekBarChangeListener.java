/*
 * Reacts to user drags of the episode seek bar by seeking the service when it is on this screen's
 * track, then updating the time text and the cached position.
 */
package com.mivorio.dev529694.app550333;

import android.widget.SeekBar;

/**
 * Podcast17361_Episode's seek bar listener: seeks the playing episode and keeps the position in the cache.
 */
final class Podcast17361_SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    final Podcast17361_Episode episode;

    Podcast17361_SeekBarChangeListener(Podcast17361_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes set from code are skipped, as is any drag made before the service is bound.
        if (fromUser && episode.audioService != null) {
            // For a track the service isn't on, a drag to 90000 still shows that time and stores
            // 90000, but does not seek.
            boolean seek = episode.playlist != null &&
                    episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) &&
                    episode.audioService.getTrackIndex() == episode.currentTrack;
            if (seek) {
                episode.audioService.seekTo(progress);
            }

            episode.setCurrentTimeText(TimeFormatter.formatMillis(progress));
            if (episode.cacheService != null) {
                episode.cacheService.setProgress(episode.getCurrentFileUrl(), progress);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        ;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        ;
    }
}

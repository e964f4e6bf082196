/*
 * Applies user drags on the episode seek bar: seeks the player if it holds this track, updates the
 * time text and stores the position in the cache service.
 */
package com.mivorio.dev529694.app550333;

import android.widget.SeekBar;

/**
 * Seek bar listener for an episode
 */
final class EpisodeSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    /**
     * Parent activity
     */
    final Podcast17353_Episode episode;

    /**
     * Constructor
     */
    EpisodeSeekBarListener(Podcast17353_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress calls arrive with fromUser false and are ignored, as are drags
        // with no audio service bound.
        if (fromUser && episode.audioService != null) {
            boolean seek = episode.playlist != null &&
                    episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) &&
                    episode.audioService.getTrackIndex() == episode.currentTrack;
            if (seek) {
                episode.audioService.seekTo(progress);
            }

            // Text and stored progress change even when the player is on another track, so the
            // position is kept for this episode's URL.
            episode.setCurrentTime(TimeFormatter.formatMillis(progress));
            if (episode.cacheService != null) {
                episode.cacheService.setProgress(episode.getCurrentUrl(), progress);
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

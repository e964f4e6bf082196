/*
 * Handles drags on the episode screen's seek bar: a user move seeks the service only when it plays
 * this episode, while the time text and the cached position are updated either way.
 */
package com.mivorio.dev529694.app550333;

import android.widget.SeekBar;

/**
 * Podcast17363_Episode's seek bar listener: seeks the playing episode and keeps the position in the cache.
 */
final class Podcast17363_SeekListener implements SeekBar.OnSeekBarChangeListener {
    final Podcast17363_Episode episode;

    Podcast17363_SeekListener(Podcast17363_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes set in code, such as those from the progress runnable, arrive with fromUser
        // false and are ignored, so they cause no seek.
        if (fromUser && episode.audioService != null) {
            boolean seek = episode.playlist != null &&
                    episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) &&
                    episode.audioService.getTrackIndex() == episode.currentTrackIndex;
            if (seek) {
                episode.audioService.seekTo(progress);
            }

            // For example, dragging to 65000 ms updates the text and stores 65000 for the current
            // URI even when another track is playing.
            episode.setTimeCurrent(TimeFormatter.formatMillis(progress));
            if (episode.audioCacheService != null) {
                episode.audioCacheService.setProgress(episode.getCurrentUri(), progress);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        // Touch start and end need no handling, since all work happens per progress change.
        ;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        ;
    }
}

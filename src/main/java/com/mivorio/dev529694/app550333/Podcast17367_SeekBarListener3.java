/*
 * Seek bar listener that, on a user drag, seeks the audio service if it is on the shown track,
 * shows the new time, and stores the position for the current file in the cache service.
 */
package com.mivorio.dev529694.app550333;

import android.widget.SeekBar;

/**
 * Seeks the shown track when the user moves the seek bar, and keeps the position in the cache
 */
final class Podcast17367_SeekBarListener3 implements SeekBar.OnSeekBarChangeListener {
    final Podcast17367_Episode episode;

    Podcast17367_SeekBarListener3(Podcast17367_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress calls made from code arrive with fromUser false, so the per-second updater
        // never triggers a seek here.
        if (fromUser && episode.audioService != null) {
            // When another track or playlist is in the service, only the time text and the cache
            // take the new position, and playback is untouched.
            if (episode.source != null && episode.source.isSamePlaylist(episode.audioService.getPlaylist())
                    && episode.audioService.getTrackIndex() == episode.currentTrack) {
                episode.audioService.seekTo(progress);
            }
            episode.setCurrentTime(TimeFormatter.formatMillis(progress));
            if (episode.audioCacheService != null) {
                episode.audioCacheService.setProgress(episode.getCurrentFile(), progress);
            }
        }
    }

    /**
     * Touch start and stop need no work, because each change is handled as it arrives.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}

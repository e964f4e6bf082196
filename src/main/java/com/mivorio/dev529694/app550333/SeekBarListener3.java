/*
 * Applies user drags of the episode seek bar. The audio service seeks only when it is playing this
 * episode's track. The time label and cached progress update on every user change. Programmatic
 * changes, and changes with no audio service, are ignored.
 */
package com.mivorio.dev529694.app550333;

import android.widget.SeekBar;

final class SeekBarListener3 implements SeekBar.OnSeekBarChangeListener {
    final Podcast17365_Episode episode;

    SeekBarListener3(Podcast17365_Episode episode) {
        this.episode = episode;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.episode.audioService != null) {
            // Example: the service plays track 2 of the same playlist while the episode shows
            // track 4, so there is no seek.
            boolean isPlaySource = (this.episode.playlist != null && this.episode.playlist.isSamePlaylist(this.episode.audioService.getPlaylist()) && this.episode.audioService.getTrackIndex() == this.episode.trackIndex);

            if (isPlaySource) {
                this.episode.audioService.seekTo(progress);
            }

            this.episode.setCurrentTime(TimeFormatter.formatMillis(progress));

            if (this.episode.cacheService != null) {
                // Progress is saved for the current uri whether or not the service seeked.
                this.episode.cacheService.setProgress(this.episode.getCurrentUri(), progress);
            }
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
        // nothing to do
    }


    public final void onStopTrackingTouch(SeekBar seekBar) {
        // nothing to do
    }

}

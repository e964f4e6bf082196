/*
 * Applies user drags of the episode's seek bar. It seeks the service only when the service is on
 * this screen's playlist and track, then updates the time text and stores the position in the
 * cache for the current file.
 */
package com.mivorio.dev529694.app550333;

import android.widget.SeekBar;

final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    final Podcast17359_Episode episode;

    SeekBarChangeListener(Podcast17359_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made by code, such as ProgressUpdateRunnable2's setProgress calls, arrive with
        // fromUser false and are ignored, so they never turn into seeks.
        if (fromUser && episode.audioService != null) {
            final boolean isSame = episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
            final boolean isCurrentTrack = isSame && episode.audioService.getTrackIndex() == episode.trackIndex;
            if (isCurrentTrack) {
                episode.audioService.seekTo(progress);
            }
            episode.setCurrentTimeText(TimeFormatter.formatMillis(progress));
            if (episode.cacheService != null) {
                episode.cacheService.setProgress(episode.getCurrentFileUri(), progress);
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

/*
 * Acts only on user drags while an audio service is bound; programmatic progress changes, such as
 * the progress updater's, are ignored.
 */
package com.mivorio.dev529694.app550333;

import android.widget.SeekBar;

/**
 * Podcast17376_Episode's seek bar: a user drag seeks when the player is on this track, and always updates the
 * time text and the saved position.
 */
final class Podcast17376_SeekListener implements SeekBar.OnSeekBarChangeListener {
    final Podcast17376_Episode episode;

    Podcast17376_SeekListener(Podcast17376_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && episode.audioService != null) {
            boolean seek = episode.playlist != null &&
                    episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) &&
                    episode.audioService.getTrackIndex() == episode.trackIndex;
            // Seeking happens only when the service holds this playlist and is on the shown track;
            // otherwise the drag only moves the shown and saved position.
            if (seek) {
                episode.audioService.seekTo(progress);
            }
            episode.setCurrentTime(TimeFormatter.formatMillis(progress));
            if (episode.cacheService != null) {
                // The position is saved under getCurrentFileUrl whether or not a seek took place.
                episode.cacheService.setProgress(episode.getCurrentFileUrl(), progress);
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

/*
 * Runnable that copies the audio service's position to the episode's seek bar and time text when
 * the service plays or pauses this screen's track, and reposts the episode's progressUpdater one
 * second later while the service is playing.
 */
package com.mivorio.dev529694.app550333;

/**
 * Updates the seek bar and current time of the shown track, every second while it plays
 */
final class Podcast17364_ProgressRunnable3 implements Runnable {
    final Podcast17364_Episode episode;

    Podcast17364_ProgressRunnable3(Podcast17364_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        // A missing seek bar or service, or a player neither playing nor paused, ends the loop
        // with no update.
        if (episode.seekBar != null && episode.audioService != null
                && (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
            // A different playlist or track leaves the display alone, but the loop still
            // continues.
            if (episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist())
                    && episode.audioService.getTrackIndex() == episode.trackIndex) {
                int progress = episode.audioService.getPosition();
                episode.seekBar.setProgress(Math.max(progress, 0));
                // Zero or negative positions show as 0 and "0:00", e.g. -1 gives bar 0 and text
                // "0:00".
                episode.setTimeCurrent(progress > 0 ? TimeFormatter.formatMillis(progress) : "0:00");
            }
            if (episode.audioService.isPlaying()) {
                // When paused, the screen gets this one update and then the loop ends.
                episode.seekBar.postDelayed(episode.progressUpdater, 1000);
            }
        }
    }
}

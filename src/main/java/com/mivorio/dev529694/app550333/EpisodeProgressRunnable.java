/*
 * Copies the player's position into the episode seek bar and time text while playing or paused,
 * then reschedules itself.
 */
package com.mivorio.dev529694.app550333;

/**
 * Updates the progress of the current episode, repeating every second while playing
 */
final class EpisodeProgressRunnable implements Runnable {

    /**
     * Parent activity
     */
    final Podcast17353_Episode episode;

    /**
     * Constructor
     */
    EpisodeProgressRunnable(Podcast17353_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (episode.seekBar != null && episode.audioService != null &&
                (episode.audioService.isPlaying() || episode.audioService.isPaused())) {

            // The display is only touched when the player holds this playlist and this track;
            // other tracks keep their shown position.
            if (episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) &&
                    episode.audioService.getTrackIndex() == episode.currentTrack) {
                int progress = episode.audioService.getPosition();
                // A position of 0 or below is shown as 0 and "0:00".
                if (progress > 0) {
                    episode.seekBar.setProgress(progress);
                    episode.setCurrentTime(TimeFormatter.formatMillis(progress));
                } else {
                    episode.seekBar.setProgress(0);
                    episode.setCurrentTime("0:00");
                }
            }

            // Re-posting happens only while playing, so pausing ends the one-second loop after one
            // last update.
            if (episode.audioService.isPlaying()) {
                episode.seekBar.postDelayed(episode.progressUpdater, 1000);
            }
        }
    }
}

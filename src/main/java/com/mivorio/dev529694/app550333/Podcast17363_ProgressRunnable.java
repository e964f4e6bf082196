/*
 * Refreshes the episode screen's seek bar and current-time text from the audio service, and
 * reposts itself through the seek bar while the service is playing.
 */
package com.mivorio.dev529694.app550333;

/**
 * Moves Podcast17363_Episode's seek bar and time text with the playing episode, once a second while playing.
 */
final class Podcast17363_ProgressRunnable implements Runnable {
    final Podcast17363_Episode episode;

    Podcast17363_ProgressRunnable(Podcast17363_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (episode.seekBar != null && episode.audioService != null &&
                (episode.audioService.isPlaying() || episode.audioService.isPaused())) {

            // The bar follows the service only when it plays this screen's playlist at this
            // screen's track; otherwise the bar is left alone, but the loop still goes on.
            if (episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) &&
                    episode.audioService.getTrackIndex() == episode.currentTrackIndex) {
                int progress = episode.audioService.getPosition();
                // A position of 0 or below, such as -1, puts the bar at 0 and the text at "0:00".
                if (progress > 0) {
                    episode.seekBar.setProgress(progress);
                    episode.setTimeCurrent(TimeFormatter.formatMillis(progress));
                } else {
                    episode.seekBar.setProgress(0);
                    episode.setTimeCurrent("0:00");
                }
            }

            // While paused, the loop stops after this update, so nothing repeats until the
            // runnable is posted again.
            if (episode.audioService.isPlaying()) {
                episode.seekBar.postDelayed(episode.progressUpdater, 1000);
            }
        }
    }
}

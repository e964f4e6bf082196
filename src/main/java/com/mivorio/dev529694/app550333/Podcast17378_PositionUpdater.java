/*
 * Keeps an episode screen's seek bar and time text in step with the player. While the player is
 * playing, it reposts the runnable stored in episode.progressUpdater every 1000 ms. A paused
 * player gets one update and no repost, and a stopped player ends the loop.
 */
package com.mivorio.dev529694.app550333;

/**
 * Moves Podcast17378_Episode's seek bar and time text to the player's position while the player is on this
 * track; reposts every second while playing.
 */
final class Podcast17378_PositionUpdater implements Runnable {
    final Podcast17378_Episode episode;

    Podcast17378_PositionUpdater(Podcast17378_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        // Without a seek bar or service, or with the player stopped, nothing is shown and nothing
        // is reposted.
        if (episode.seekBar != null && episode.audioService != null &&
                (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
            if (episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) &&
                    episode.audioService.getTrackIndex() == episode.currentTrack) {
                int progress = episode.audioService.getPosition();
                // A position of zero or less shows the bar at 0 and "0:00".
                if (progress > 0) {
                    episode.seekBar.setProgress(progress);
                    episode.setCurrentTime(TimeFormatter.formatMillis(progress));
                } else {
                    episode.seekBar.setProgress(0);
                    episode.setCurrentTime("0:00");
                }
            }
            // Only reposts while the player is playing, even when the player is on another track,
            // so the loop continues until playback stops or pauses.
            if (episode.audioService.isPlaying()) {
                episode.seekBar.postDelayed(episode.progressUpdater, 1000);
            }
        }
    }
}

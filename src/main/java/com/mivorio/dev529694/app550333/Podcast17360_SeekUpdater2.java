/*
 * Copies the service's position into the seek bar and time label. While the service plays, it then
 * reposts itself on the seek bar every second. Once the service is paused or stopped the chain
 * ends until something posts the runnable again.
 */
package com.mivorio.dev529694.app550333;

/**
 * Moves Podcast17360_Episode's seek bar and time text with the playing episode, once a second while playing.
 */
final class Podcast17360_SeekUpdater2 implements Runnable {
    final Podcast17360_Episode episode;

    Podcast17360_SeekUpdater2(Podcast17360_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (episode.seekBar != null && episode.audioService != null &&
                (episode.audioService.isPlaying() || episode.audioService.isPaused())) {

            // Only the position for this exact playlist and track index is shown; otherwise the
            // bar stays as it is, but the repost below still happens.
            if (episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist()) &&
                    episode.audioService.getTrackIndex() == episode.currentTrack) {
                int progress = episode.audioService.getPosition();
                // Zero or negative positions show 0:00 instead of formatting the raw value.
                if (progress > 0) {
                    episode.seekBar.setProgress(progress);
                    episode.setCurrentTimeText(TimeFormatter.formatMillis(progress));
                } else {
                    episode.seekBar.setProgress(0);
                    episode.setCurrentTimeText("0:00");
                }
            }

            if (episode.audioService.isPlaying()) {
                // A paused service gets this one refresh and no repost.
                episode.seekBar.postDelayed(episode.seekUpdater, 1000);
            }
        }
    }
}

/*
 * Self-rescheduling tick that moves the episode's seek bar and time text to the service position.
 * It acts only while the service is playing or paused. It reposts progressUpdater every 1000 ms
 * while playing, so a pause ends the loop after one last update.
 */
package com.mivorio.dev529694.app550333;

final class ProgressUpdateRunnable2 implements Runnable {
    final Podcast17359_Episode episode;

    ProgressUpdateRunnable2(Podcast17359_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (episode.seekBar != null && episode.audioService != null && (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
            // Only update the position if this screen shows the track the service is playing
            final boolean isSame = episode.playlist != null && episode.playlist.isSamePlaylist(episode.audioService
                    .getPlaylist());
            final boolean isCurrentTrack = isSame && episode.audioService.getTrackIndex() == episode.trackIndex;
            // The position is shown only when this screen displays the service's playlist at the
            // same track index; otherwise the bar is left alone but the loop continues.
            if (isCurrentTrack) {
                final int position = episode.audioService.getPosition();
                // A position of 0 or less, such as -1, shows as 0 and 0:00.
                if (position > 0) {
                    episode.seekBar.setProgress(position);
                    episode.setCurrentTimeText(TimeFormatter.formatMillis(position));
                } else {
                    episode.seekBar.setProgress(0);
                    episode.setCurrentTimeText("0:00");
                }
            }
            if (episode.audioService.isPlaying()) {
                episode.seekBar.postDelayed(episode.progressUpdater, 1000);
            }
        }
    }
}

/*
 * Reads the service position, puts it on the seek bar unchanged and formats it for the time text,
 * except -1, which shows 0:00. It reposts itself after 1000 ms only while playing, so pausing ends
 * the loop.
 */
package com.mivorio.dev529694.app550333;

/**
 * Moves Podcast17376's seek bar and current time text to the player's position, every second while
 * playing.
 */
final class Podcast17376_RefreshRunnable implements Runnable {
    final Podcast17376 podcast;

    Podcast17376_RefreshRunnable(Podcast17376 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.audioService != null && podcast.seekBar != null) {
            int position = podcast.audioService.getPosition();
            podcast.seekBar.setProgress(position);
            if (position != -1) {
                Podcast17376.setCurrentTimeText(podcast, Podcast17376.formatTime(position));
            } else {
                Podcast17376.setCurrentTimeText(podcast, "0:00");
            }
            if (podcast.audioService.isPlaying()) {
                podcast.seekBar.postDelayed(podcast.refreshRunnable, 1000);
            }
        }
    }
}

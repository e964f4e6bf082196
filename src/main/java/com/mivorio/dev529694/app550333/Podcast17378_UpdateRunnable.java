/*
 * Shows the player's position on the podcast screen's seek bar and current time text. It reposts
 * podcast.updateRunnable every 1000 ms while playing, so pausing or stopping ends the loop after
 * one last update.
 */
package com.mivorio.dev529694.app550333;

/**
 * Moves Podcast17378's seek bar and current time text to the player's position, every second while
 * playing.
 */
final class Podcast17378_UpdateRunnable implements Runnable {
    final Podcast17378 podcast;

    Podcast17378_UpdateRunnable(Podcast17378 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.audioService != null && podcast.seekBar != null) {
            int position = podcast.audioService.getPosition();
            // The bar takes the raw position, even -1.
            podcast.seekBar.setProgress(position);
            // A position of -1 shows "0:00"; any other value is formatted, and negatives below -1
            // also read "0:00" through formatMillis.
            if (position != -1) {
                podcast.setTimeCurrent(TimeFormatter.formatMillis(position));
            } else {
                podcast.setTimeCurrent("0:00");
            }
            if (podcast.audioService.isPlaying()) {
                podcast.seekBar.postDelayed(podcast.updateRunnable, 1000);
            }
        }
    }
}

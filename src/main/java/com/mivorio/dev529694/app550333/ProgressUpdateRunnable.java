/*
 * Mirrors the player position onto the podcast screen's seek bar and time text, re-posting
 * pendingRunnable every second while playing.
 */
package com.mivorio.dev529694.app550333;

/**
 * Updates the seek bar and current time text, repeating every second while playing
 */
final class ProgressUpdateRunnable implements Runnable {

    /**
     * Parent activity
     */
    final Podcast17353 podcast;

    /**
     * Constructor
     */
    ProgressUpdateRunnable(Podcast17353 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.audioService != null) {
            if (podcast.seekBar != null) {
                int position = podcast.audioService.getPosition();
                // -1 is passed to the seek bar as is and the text shows "0:00"; any other value,
                // including 0, is formatted.
                if (position != -1) {
                    podcast.seekBar.setProgress(position);
                    podcast.setCurrentTimeText(TimeFormatter.formatMillis(position));
                } else {
                    podcast.seekBar.setProgress(position);
                    podcast.setCurrentTimeText("0:00");
                }

                // Rescheduling stops once the player is no longer playing.
                if (podcast.audioService.isPlaying()) {
                    podcast.seekBar.postDelayed(podcast.pendingRunnable, 1000);
                }
            }
        }
    }
}

/*
 * Each run reads the player's position once, writes it into Podcast17377's seek bar and current
 * time text, then reschedules through the seek bar's handler.
 */
package com.mivorio.dev529694.app550333;

/**
 * Moves Podcast17377's seek bar and current time text to the player's position, every second while
 * playing.
 */
final class Podcast17377_PendingRunnable implements Runnable {
    final Podcast17377 podcast;

    Podcast17377_PendingRunnable(Podcast17377 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.audioService != null && podcast.seekBar != null) {
            int position = podcast.audioService.getPosition();
            podcast.seekBar.setProgress(position);
            // A position of -1 gets the text 0:00 instead of a formatted time.
            if (position != -1) {
                if (podcast.timeCurrentView != null) {
                    podcast.timeCurrentView.setText(TimeFormatter.formatMillis(position));
                };
            } else {
                if (podcast.timeCurrentView != null) {
                    podcast.timeCurrentView.setText("0:00");
                };
            }
            // This reposts podcast.pendingRunnable after 1000 ms, not this object, and only while
            // playing. Once the player stops playing, the chain ends here.
            if (podcast.audioService.isPlaying()) {
                podcast.seekBar.postDelayed(podcast.pendingRunnable, 1000);
            }
        }
    }
}

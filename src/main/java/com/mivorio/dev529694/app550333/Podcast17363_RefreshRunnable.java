/*
 * Copies the audio service's playback position onto Podcast17363's seek bar and time text. It then
 * posts itself again on the seek bar one second later, but only while the player is playing, so
 * the loop ends by itself once playback stops.
 */
package com.mivorio.dev529694.app550333;

/**
 * Moves Podcast17363's seek bar and time text with the player, once a second while playing.
 */
final class Podcast17363_RefreshRunnable implements Runnable {
    final Podcast17363 podcast;

    Podcast17363_RefreshRunnable(Podcast17363 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.audioService != null) {
            if (podcast.seekBar != null) {
                int position = podcast.audioService.getPosition();
                // -1 means the service has no position; the bar still gets that value but the text
                // shows "0:00".
                if (position != -1) {
                    podcast.seekBar.setProgress(position);
                    if (podcast.timeCurrentView != null) podcast.timeCurrentView.setText(TimeFormatter.formatMillis(position));
                } else {
                    podcast.seekBar.setProgress(position);
                    if (podcast.timeCurrentView != null) podcast.timeCurrentView.setText("0:00");
                }

                if (podcast.audioService.isPlaying()) {
                    podcast.seekBar.postDelayed(podcast.updateRunnable, 1000);
                }
            }
        }
    }
}

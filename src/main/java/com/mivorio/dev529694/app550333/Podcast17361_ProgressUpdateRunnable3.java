/*
 * Copies the audio service's playback position onto Podcast17361's seek bar and time text. It then
 * posts itself again on the seek bar one second later, but only while the player is playing, so
 * the loop ends by itself once playback stops.
 */
package com.mivorio.dev529694.app550333;

/**
 * Moves Podcast17361's seek bar and time text with the player, once a second while playing.
 */
final class Podcast17361_ProgressUpdateRunnable3 implements Runnable {
    final Podcast17361 podcast;

    Podcast17361_ProgressUpdateRunnable3(Podcast17361 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.audioService != null) {
            if (podcast.seekBar != null) {
                int position = podcast.audioService.getPosition();
                // -1 means the service has no position; the bar still gets that value but the text
                // falls back to "0:00".
                if (position != -1) {
                    podcast.seekBar.setProgress(position);
                    if (podcast.currentTimeView != null) podcast.currentTimeView.setText(TimeFormatter.formatMillis(position));
                } else {
                    podcast.seekBar.setProgress(position);
                    if (podcast.currentTimeView != null) podcast.currentTimeView.setText("0:00");
                }

                if (podcast.audioService.isPlaying()) {
                    podcast.seekBar.postDelayed(podcast.progressUpdater, 1000);
                }
            }
        }
    }
}

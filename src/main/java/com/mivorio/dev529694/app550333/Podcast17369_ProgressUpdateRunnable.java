package com.mivorio.dev529694.app550333;

/**
 * Updates the seek bar and current time text, repeating every second while playing
 */
final class Podcast17369_ProgressUpdateRunnable implements Runnable {
    final Podcast17369 podcast;

    Podcast17369_ProgressUpdateRunnable(Podcast17369 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.audioService != null) {
            if (podcast.seekBar != null) {
                int position = podcast.audioService.getPosition();
                podcast.seekBar.setProgress(position);
                // -1 means no position; the text then shows "0:00".
                podcast.showCurrentTime(position != -1 ? TimeFormatter.formatMillis(position) : "0:00");
                if (podcast.audioService.isPlaying()) {
                    podcast.seekBar.postDelayed(podcast.progressUpdater, 1000);
                }
            }
        }
    }
}

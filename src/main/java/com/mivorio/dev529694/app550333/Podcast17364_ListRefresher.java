package com.mivorio.dev529694.app550333;

/**
 * Updates the seek bar and current time text, repeating every second while playing
 */
final class Podcast17364_ListRefresher implements Runnable {
    final Podcast17364 podcast;

    Podcast17364_ListRefresher(Podcast17364 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.audioService != null) {
            if (podcast.progressSeekBar != null) {
                int position = podcast.audioService.getPosition();
                podcast.progressSeekBar.setProgress(position);
                // -1 means no position; the text then shows "0:00".
                podcast.setTimeCurrentText(position != -1 ? TimeFormatter.formatMillis(position) : "0:00");
                if (podcast.audioService.isPlaying()) {
                    podcast.progressSeekBar.postDelayed(podcast.listRefresher, 1000);
                }
            }
        }
    }
}

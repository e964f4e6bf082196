/*
 * Periodic tick for the Podcast17360 progress bar: it copies the service position into the bar and
 * time view, and reposts updateRunnable every 1000 ms while the service is playing.
 */
package com.mivorio.dev529694.app550333;

final class SeekProgressRunnable implements Runnable {
    final Podcast17360 podcast;

    SeekProgressRunnable(Podcast17360 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.audioService != null) {
            if (podcast.progressBar != null) {
                final int position = podcast.audioService.getPosition();
                // A position of -1 is still passed to the bar as it is, but the time view shows
                // 0:00.
                if (position != -1) {
                    podcast.progressBar.setProgress(position);
                    if (podcast.timeView != null) podcast.timeView.setText(TimeFormatter.formatMillis(position));
                } else {
                    podcast.progressBar.setProgress(position);
                    if (podcast.timeView != null) podcast.timeView.setText("0:00");
                }

                if (podcast.audioService.isPlaying()) {
                    podcast.progressBar.postDelayed(podcast.updateRunnable, 1000);
                }
            } else {
            }
        }
    }
}

/*
 * Pushes the audio service's position into the seek bar and current-time label. While playing, it
 * re-posts refreshRunnable every 1000 ms, so updates stop once playback stops.
 */
package com.mivorio.dev529694.app550333;

final class ProgressUpdater4 implements Runnable {
	final Podcast17368 podcast;
	
	ProgressUpdater4(Podcast17368 podcast) {
		this.podcast = podcast;
	}
	
	public final void run() {
        if (this.podcast.audioService != null) {
            if (this.podcast.seekBar != null) {
                int position = this.podcast.audioService.getPosition();
                // For -1 the value still goes to setProgress, which clamps it to 0, and the label
                // shows 0:00.
                if (position != -1) {
                    this.podcast.seekBar.setProgress(position);
                    Podcast17368.setTimeCurrent(this.podcast, Podcast17368.formatTime(position));
                } else {
                    this.podcast.seekBar.setProgress(position);
                    Podcast17368.setTimeCurrent(this.podcast, "0:00");
                }
                if (this.podcast.audioService.isPlaying()) {
                    // Re-posted only while playing, so a paused or stopped service leaves the bar
                    // at its last position.
                    this.podcast.seekBar.postDelayed(this.podcast.refreshRunnable, 1000);
                }
            } else {
                Podcast17368.access$3100();
            }
        }
	}

}

/*
 * Copies the playback position into the podcast's seek bar and current-time view, and reposts
 * updateRunnable every second while playing. It returns at once when there is no audio service.
 */
package com.mivorio.dev529694.app550333;

final class SeekProgressUpdater implements Runnable {
	final Podcast17367 podcast;
	SeekProgressUpdater(Podcast17367 podcast) {
		this.podcast = podcast;
	}

	public void run() {
		if (this.podcast.audioService == null)
			return;
		if (this.podcast.seekBar != null) {
			int position = this.podcast.audioService.getPosition();

			// A position of -1 shows 0:00 instead of a formatted time.
			if (position != -1) {
				this.podcast.seekBar.setProgress(position);
				if (this.podcast.timeCurrentView != null)
					this.podcast.timeCurrentView.setText(TimeFormatter.formatMillis(position));
			} else {
				this.podcast.seekBar.setProgress(position);
				if (this.podcast.timeCurrentView != null)
					this.podcast.timeCurrentView.setText("0:00");
			}

			// updateRunnable is posted again after one second only while playing.
			if (this.podcast.audioService.isPlaying())
				this.podcast.seekBar.postDelayed(this.podcast.updateRunnable, 1000L);
		}
	}
}

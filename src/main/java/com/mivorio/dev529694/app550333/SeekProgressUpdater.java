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
			int position = this.podcast.audioService.getCurrentPosition();

			// A position of -1 shows "0:00" instead of a formatted time.
			if (position != -1) {
				this.podcast.seekBar.setProgress(position);
				this.podcast.setCurrentTimeText(Podcast17367.formatTime(position));
			} else {
				this.podcast.seekBar.setProgress(position);
				this.podcast.setCurrentTimeText("0:00");
			}

			// pendingRunnable is posted again after one second only while playing.
			if (this.podcast.audioService.isPlaying())
				this.podcast.seekBar.postDelayed(this.podcast.pendingRunnable, 1000L);
		} else {
			Podcast17367.isLoggingEnabled();
		}
	}
}

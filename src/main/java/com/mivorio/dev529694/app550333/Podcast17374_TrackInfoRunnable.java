/*
 * Holds an item and its stream metadata and, when run, swaps progress dialog 3 for track info
 * dialog 2, filled by Podcast17374.fillTrackInfo, then logs the event.
 */
package com.mivorio.dev529694.app550333;

/**
 * Shows Podcast17374's stream track info for one item after closing the progress dialog.
 */
final class Podcast17374_TrackInfoRunnable implements Runnable {
	final Podcast17374 podcast;
	final AudioItem item;
	final StreamMetadata metadata;

	Podcast17374_TrackInfoRunnable(Podcast17374 podcast, AudioItem item, StreamMetadata metadata) {
		this.podcast = podcast;
		this.item = item;
		this.metadata = metadata;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);
		Podcast17374.fillTrackInfo(podcast, item, metadata);
		// Starts the dialog scrolled to its top.
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
		Analytics.logSecondaryEvent("Podcast", "Show Track Info", "Stream metadata");
	}
}

/*
 * Closes dialog 3 and lets applyStreamMetadata fill the track info from the item and the stream
 * metadata. It resets the scroll, marks the info shown and opens dialog 2. The logged label
 * depends on whether metadata is, by reference, the StreamMetadata.empty() instance.
 */
package com.mivorio.dev529694.app550333;

/**
 * Shows stream track info for one item on Podcast17357 after closing dialog 3.
 */
final class Podcast17357_StreamTrackInfoRunnable implements Runnable {
	final Podcast17357 podcast;
	final AudioItem item;
	final StreamMetadata metadata;

	Podcast17357_StreamTrackInfoRunnable(Podcast17357 podcast, AudioItem item, StreamMetadata metadata) {
		this.podcast = podcast;
		this.item = item;
		this.metadata = metadata;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);
		podcast.applyStreamMetadata(item, metadata);
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
		Analytics.logSecondaryEvent("Podcast", "Show Track Info", metadata != StreamMetadata.empty() ? "Valid 7.html" : "Invalid 7.html");
	}
}

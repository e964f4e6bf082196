/*
 * Shows stream metadata for a track: removes dialog 3, applies the metadata, resets the scroll
 * offset to the top and shows dialog 2. The analytics label is chosen by isNewMetadata for the
 * item's URI.
 */
package com.mivorio.dev529694.app550333;

final class ShowTrackInfoRunnable3 implements Runnable {
	final StreamMetadata trackInfo;
	final AudioItem item;
	final Podcast17367 podcast;

	ShowTrackInfoRunnable3(Podcast17367 podcast, AudioItem item, StreamMetadata trackInfo) {
		this.podcast = podcast;
		this.item = item;
		this.trackInfo = trackInfo;
	}

	public void run() {
		this.podcast.removeDialog(3);
		this.podcast.applyTrackMetadata(this.item, this.trackInfo);
		this.podcast.trackInfoScrollY = 0;
		this.podcast.showingTrackInfo = true;
		this.podcast.showDialog(2);
		if (this.podcast.isNewMetadata(this.item.getUri()))
			Analytics.logSecondaryEvent("Podcast", "Show Track Info", "Valid 7.html");
		else
			Analytics.logSecondaryEvent("Podcast", "Show Track Info", "Invalid 7.html");
	}
}

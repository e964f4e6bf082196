/*
 * Shows the track-info dialog once stream metadata for an item is available. It removes dialog 3,
 * fills the fields through fillTrackInfo, resets the scroll, shows dialog 2 and logs an event.
 */
package com.mivorio.dev529694.app550333;

final class TrackInfoDisplayTask implements Runnable {
	final Podcast17368 podcast;
	final AudioItem item;
	final StreamMetadata result;
	
	TrackInfoDisplayTask(Podcast17368 podcast, AudioItem item, StreamMetadata result) {
		this.podcast = podcast;
		this.item = item;
		this.result = result;
	}
	
	public final void run() {
		this.podcast.removeDialog(3);
		Podcast17368.fillTrackInfo(this.podcast, this.item, this.result);
		Podcast17368.resetTrackInfoScroll(this.podcast);
		this.podcast.showingTrackInfo = true;
		this.podcast.showDialog(2);
		// The label logged depends on differsFromLastHtml for this uri. LoadCallback stores the
		// uri in lastMetadataHtml for error codes -3 and -1.
		if (Podcast17368.differsFromLastHtml(this.podcast, this.item.getUri())) {
			Analytics.logSecondaryEvent("Podcast", "Show Track Info", "Valid 7.html");
		} else {
			Analytics.logSecondaryEvent("Podcast", "Show Track Info", "Invalid 7.html");
		}
	}

}

/*
 * Shows track info with only the item's title and description. The artist, album, year and
 * shoutcast fields become empty strings, the pending task and item are cleared, and the scroll
 * offset is reset. It then logs an error-labelled analytics event.
 */
package com.mivorio.dev529694.app550333;

final class TrackInfoErrorRunnable4 implements Runnable {
	final AudioItem item;
	final Podcast17367 podcast;

	TrackInfoErrorRunnable4(Podcast17367 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	public void run() {
		this.podcast.removeDialog(3);
		this.podcast.trackInfoItem = null;
		this.podcast.infoTask = null;
		this.podcast.trackInfoTitle = this.item.getTitle();
		this.podcast.trackInfoArtist = "";
		this.podcast.trackInfoAlbum = "";
		this.podcast.trackInfoYear = "";
		this.podcast.trackInfoShoutcast = "";
		this.podcast.trackInfoDescription = this.item.getDescription();
		this.podcast.trackInfoScrollY = 0;
		this.podcast.showingTrackInfo = true;
		this.podcast.showDialog(2);
		Analytics.logSecondaryEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}

/*
 * Receives loaded metadata for one track and fills the podcast's track-info fields from it and
 * from the AudioItem. It then clears the pending task, removes dialog 3 and shows dialog 2. Null
 * metadata leaves artist, album and year as empty strings, while the title and description always
 * come from the item.
 */
package com.mivorio.dev529694.app550333;

final class MetadataLoadListener implements MetadataCallback {
	final AudioItem item;
	final Podcast17367 podcast;

	MetadataLoadListener(Podcast17367 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	public void onMetadataReady(MetadataInfo metadata) {
		this.podcast.removeDialog(3);
		this.podcast.trackInfoItem = null;
		this.podcast.trackInfoTitle = this.item.getTitle();
		if (metadata != null) {
			this.podcast.trackInfoArtist = metadata.getArtist();
			this.podcast.trackInfoAlbum = metadata.getAlbum();
			this.podcast.trackInfoYear = metadata.getYear();
		} else {
			this.podcast.trackInfoArtist = "";
			this.podcast.trackInfoAlbum = "";
			this.podcast.trackInfoYear = "";
		}
		this.podcast.trackInfoShoutcast = "";
		this.podcast.trackInfoDescription = this.item.getDescription();
		// Reset to 0 so that ScrollToRunnable2 scrolls the new info to the top.
		this.podcast.trackInfoScrollY = 0;
		this.podcast.showingTrackInfo = true;
		this.podcast.infoTask = null;
		this.podcast.showDialog(2);
		Analytics.logSecondaryEvent("Podcast",
				"Show Track Info",
				"MediaMetadata");
	}
}

/*
 * Shows track info once tags are read. It closes dialog 3 and clears the pending request fields.
 * It takes title and description from the item and takes artist, album and year from info,
 * blanking them when info is null. It leaves shoutcast blank, opens dialog 2 scrolled to the top
 * and logs the metadata path.
 */
package com.mivorio.dev529694.app550333;

/**
 * Shows Podcast17357's track info once the file's tags have been read.
 */
final class Podcast17357_TrackInfoCallback implements MetadataCallback {
	final Podcast17357 podcast;
	final AudioItem item;

	Podcast17357_TrackInfoCallback(Podcast17357 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onMetadataReady(MetadataInfo info) {
		podcast.removeDialog(3);
		podcast.trackInfoItem = null;
		podcast.pendingTask = null;
		podcast.trackInfoTitle = item.getTitle();
		podcast.trackInfoArtist = info != null ? info.getArtist() : "";
		podcast.trackInfoAlbum = info != null ? info.getAlbum() : "";
		podcast.trackInfoYear = info != null ? info.getYear() : "";
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
		Analytics.logSecondaryEvent("Podcast", "Show Track Info", "MediaMetadata");
	}
}

/*
 * MetadataCallback that removes dialog 3, clears infoItem and infoTask, and shows dialog 2
 * scrolled to the top, with title and description from the item and artist, album and year from
 * the read tags.
 */
package com.mivorio.dev529694.app550333;

/**
 * File tag callback of Podcast17372's track info: fills the dialog fields and shows the dialog.
 */
final class Podcast17372_TrackInfoCallback implements MetadataCallback {
	final Podcast17372 podcast;
	final AudioItem item;

	Podcast17372_TrackInfoCallback(Podcast17372 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onMetadataReady(MetadataInfo info) {
		podcast.removeDialog(3);
		podcast.infoItem = null;
		podcast.trackInfoTitle = item.getTitle();
		if (info != null) {
			podcast.trackInfoArtist = info.getArtist();
			podcast.trackInfoAlbum = info.getAlbum();
			podcast.trackInfoYear = info.getYear();
		} else {
			podcast.trackInfoArtist = "";
			podcast.trackInfoAlbum = "";
			podcast.trackInfoYear = "";
		}
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.infoTask = null;
		podcast.showDialog(2);
		Analytics.logSecondaryEvent("Podcast", "Show Track Info", "MediaMetadata");
	}
}

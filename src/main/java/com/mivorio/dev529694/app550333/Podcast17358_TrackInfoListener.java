/*
 * Callback run when a tag read finishes. onMetadataReady closes dialog 3 and clears the podcast's
 * pending task and item. It sets title and description from the item and artist, album and year
 * from the tags, then resets scrollY and opens dialog 2.
 */
package com.mivorio.dev529694.app550333;

/**
 * Shows Podcast17358's track info once the file's tags have been read.
 */
final class Podcast17358_TrackInfoListener implements MetadataCallback {
	final Podcast17358 podcast;
	final AudioItem item;

	Podcast17358_TrackInfoListener(Podcast17358 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onMetadataReady(MetadataInfo info) {
		podcast.removeDialog(3);
		podcast.trackInfoItem = null;
		podcast.trackInfoTask = null;
		podcast.trackTitle = item.getTitle();
		// A null info gives empty strings for all three tag fields, and the stream field is always
		// emptied.
		podcast.trackArtist = info != null ? info.getArtist() : "";
		podcast.trackAlbum = info != null ? info.getAlbum() : "";
		podcast.trackYear = info != null ? info.getYear() : "";
		podcast.trackShoutcast = "";
		podcast.trackDescription = item.getDescription();
		podcast.scrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
		Analytics.logSecondaryEvent("Podcast", "Show Track Info", "MediaMetadata");
	}
}

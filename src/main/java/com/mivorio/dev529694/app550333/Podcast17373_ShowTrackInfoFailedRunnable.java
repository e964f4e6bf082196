/*
 * Used when a track's file tags cannot be read. It closes dialog 3, clears the pending info state
 * and opens dialog 2 at the top. The dialog shows only the item's title and description, with
 * empty artist, album, year and stream fields.
 */
package com.mivorio.dev529694.app550333;

/**
 * Shows Podcast17373's track info without file tags when the asset could not be opened.
 */
final class Podcast17373_ShowTrackInfoFailedRunnable implements Runnable {
	final Podcast17373 podcast;
	final AudioItem item;

	Podcast17373_ShowTrackInfoFailedRunnable(Podcast17373 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);
		podcast.trackInfoItem = null;
		podcast.infoTask = null;
		podcast.trackInfoTitle = item.getTitle();
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
		// This path is logged under its own analytics label.
		Analytics.logSecondaryEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}

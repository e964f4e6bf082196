/*
 * Used when the track's file could not be opened. It closes dialog 3, clears the pending item and
 * task, fills only the title and description from the item, blanks the tag fields, resets the
 * scroll to the top and shows dialog 2.
 */
package com.mivorio.dev529694.app550333;

/**
 * Shows Podcast17354's basic track info when the asset could not be opened.
 */
final class Podcast17354_TrackInfoErrorRunnable implements Runnable {
	final Podcast17354 podcast;
	final AudioItem item;

	Podcast17354_TrackInfoErrorRunnable(Podcast17354 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);
		podcast.pendingItem = null;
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
		Analytics.logSecondaryEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}

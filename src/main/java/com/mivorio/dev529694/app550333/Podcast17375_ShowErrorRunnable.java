/*
 * Shows track info for an item without tag data: closes dialog 3, clears the pending task and
 * item, takes the title and description from the item and empty strings for the rest, then opens
 * dialog 2.
 */
package com.mivorio.dev529694.app550333;

/**
 * Shows Podcast17375's track info without file tags when the asset could not be opened.
 */
final class Podcast17375_ShowErrorRunnable implements Runnable {
	final Podcast17375 podcast;
	final AudioItem item;

	Podcast17375_ShowErrorRunnable(Podcast17375 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);
		podcast.trackInfoItem = null;
		podcast.trackInfoTask = null;
		podcast.trackInfoTitle = item.getTitle();
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoShoutcast = "";
		podcast.trackInfoDescription = item.getDescription();
		// Resets the scroll so the new dialog opens at its top.
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
		Analytics.logSecondaryEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}

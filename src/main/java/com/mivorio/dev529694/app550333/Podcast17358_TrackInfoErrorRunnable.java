/*
 * Fallback for the track info dialog. It closes dialog 3 and clears the pending task and item. It
 * then fills the track fields from the item alone, with empty tag strings, resets the scroll
 * offset, opens dialog 2 and logs the event.
 */
package com.mivorio.dev529694.app550333;

/**
 * Shows Podcast17358's basic track info when the asset could not be opened.
 */
final class Podcast17358_TrackInfoErrorRunnable implements Runnable {
	final Podcast17358 podcast;
	final AudioItem item;

	Podcast17358_TrackInfoErrorRunnable(Podcast17358 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void run() {
		podcast.removeDialog(3);
		podcast.trackInfoItem = null;
		podcast.trackInfoTask = null;
		podcast.trackTitle = item.getTitle();
		podcast.trackArtist = "";
		podcast.trackAlbum = "";
		podcast.trackYear = "";
		podcast.trackShoutcast = "";
		podcast.trackDescription = item.getDescription();
		podcast.scrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.showDialog(2);
		Analytics.logSecondaryEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}

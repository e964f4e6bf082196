/*
 * Runnable for a failed tag read: it closes dialog 3, fills the track info fields with only the
 * item's title and description, blanks artist, album, year and the shoutcast field, and opens
 * dialog 2.
 */
package com.mivorio.dev529694.app550333;

/**
 * Shows the basic track info when the file's tags could not be read
 */
final class Podcast17364_TrackInfoErrorRunnable implements Runnable {
    final Podcast17364 podcast;
    final AudioItem item;

    Podcast17364_TrackInfoErrorRunnable(Podcast17364 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        podcast.trackInfoItem = null;
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        // The info opens scrolled to the top.
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        // With the task null, a later cancel of the progress dialog finds nothing to cancel.
        podcast.trackInfoTask = null;
        podcast.showDialog(2);
        Analytics.logSecondaryEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}

/*
 * Fills the podcast's track info fields with only the item's title and description when the tags
 * could not be read. Artist, album, year and shoutcast fields become empty strings. It closes
 * dialog 3, opens dialog 2 and logs the error label.
 */
package com.mivorio.dev529694.app550333;

/**
 * Shows Podcast17378's track info dialog without tags when the asset could not be opened.
 */
final class Podcast17378_TrackInfoErrorRunnable implements Runnable {
    final Podcast17378 podcast;
    final AudioItem item;

    Podcast17378_TrackInfoErrorRunnable(Podcast17378 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        // The pending item and loader are cleared, as TrackInfoListener does on success.
        podcast.infoItem = null;
        podcast.trackInfoLoader = null;
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        // The dialog opens scrolled to the top.
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
        Analytics.logSecondaryEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}

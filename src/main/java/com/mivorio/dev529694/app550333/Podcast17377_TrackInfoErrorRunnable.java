/*
 * Fills Podcast17377's track info fields from the item's title and description alone, leaving
 * every tag field empty, then closes dialog 3 and opens dialog 2.
 */
package com.mivorio.dev529694.app550333;

/**
 * Shows Podcast17377's track info dialog without tags when the asset could not be opened.
 */
final class Podcast17377_TrackInfoErrorRunnable implements Runnable {
    final Podcast17377 podcast;
    final AudioItem item;

    Podcast17377_TrackInfoErrorRunnable(Podcast17377 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        // Clearing the item and the task mirrors Podcast17377_TrackInfoCallback, so a later cancel
        // finds no task to stop.
        podcast.trackInfoItem = null;
        podcast.trackInfoTask = null;
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
        // Only this analytics label tells this path apart from the successful one.
        Analytics.logSecondaryEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}

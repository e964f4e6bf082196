/*
 * Runs when the asset can't be opened: closes dialog 3, clears the pending item and task, and
 * shows dialog 2 with only the item's title and description.
 */
package com.mivorio.dev529694.app550333;

/**
 * Shows Podcast17361's track info without file tags when the asset cannot be opened.
 */
final class Podcast17361_TrackInfoErrorRunnable3 implements Runnable {
    final Podcast17361 podcast;
    final AudioItem item;

    Podcast17361_TrackInfoErrorRunnable3(Podcast17361 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        podcast.trackInfoItem = null;
        podcast.trackInfoTask = null;

        podcast.trackInfoTitle = item.getTitle();
        // The tag fields are blanked so that no values from an earlier track stay visible.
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

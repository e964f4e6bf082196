/*
 * Fallback for when metadata can't be read for an item on the Podcast17360 screen. It clears
 * pendingItem and infoTask, fills the info fields with the item's title and description and blanks
 * elsewhere, then shows dialog 2 anyway and logs an error-labelled analytics event.
 */
package com.mivorio.dev529694.app550333;

final class ShowPlaylistErrorInfoRunnable implements Runnable {
    final Podcast17360 podcast;
    final AudioItem item;

    ShowPlaylistErrorInfoRunnable(Podcast17360 podcast, AudioItem item) {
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

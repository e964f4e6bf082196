/*
 * Receives the metadata fetched for one playlist item and opens the track info dialog on the
 * Podcast17360 screen. It removes dialog 3, clears pendingItem and infoTask, fills the trackInfo
 * fields, and shows dialog 2 scrolled to the top.
 */
package com.mivorio.dev529694.app550333;

final class PlaylistMetadataCallback implements MetadataCallback {
    final Podcast17360 podcast;
    final AudioItem item;

    PlaylistMetadataCallback(Podcast17360 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadataReady(MetadataInfo info) {
        podcast.removeDialog(3);
        podcast.pendingItem = null;
        podcast.trackInfoTitle = item.getTitle();
        if (info != null) {
            podcast.trackInfoArtist = info.getArtist();
            podcast.trackInfoAlbum = info.getAlbum();
            podcast.trackInfoYear = info.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.infoTask = null;
        podcast.showDialog(2);
        Analytics.logSecondaryEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}

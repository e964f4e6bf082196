/*
 * Runs when a file's tags arrive. It closes dialog 3, clears the pending item and loader, and
 * fills the track info fields. The title and description come from the item; artist, album and
 * year come from the tags. It then opens dialog 2 scrolled to the top and logs the MediaMetadata
 * label.
 */
package com.mivorio.dev529694.app550333;

/**
 * Receives a file's tags for Podcast17378's track info dialog and shows it.
 */
final class Podcast17378_TrackInfoListener implements MetadataCallback {
    final Podcast17378 podcast;
    final AudioItem item;

    Podcast17378_TrackInfoListener(Podcast17378 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadataReady(MetadataInfo info) {
        podcast.removeDialog(3);
        podcast.infoItem = null;
        podcast.trackInfoLoader = null;
        podcast.trackInfoTitle = item.getTitle();
        // StreamInfoTask passes null when the source could not be read; the tag fields then become
        // empty strings.
        if (info != null) {
            podcast.trackInfoArtist = info.getArtist();
            podcast.trackInfoAlbum = info.getAlbum();
            // A tag that the retriever did not find reaches these fields as MetadataInfo holds it.
            podcast.trackInfoYear = info.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        // Files have no stream status, so the shoutcast field is always empty here.
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
        Analytics.logSecondaryEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}

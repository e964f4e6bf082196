/*
 * Receives the tag lookup result for an item, writes title, artist, album, year and description
 * into the activity's track info fields, and opens dialog 2 in place of progress dialog 3.
 */
package com.mivorio.dev529694.app550333;

/**
 * File tag callback of Podcast17363's track info: fills the dialog's fields and shows it.
 */
final class Podcast17363_TrackInfoLoadCallback implements MetadataCallback {
    final Podcast17363 podcast;
    final AudioItem item;

    Podcast17363_TrackInfoLoadCallback(Podcast17363 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadataReady(MetadataInfo info) {
        podcast.removeDialog(3);
        podcast.trackInfoItem = null;

        podcast.trackInfoTitle = item.getTitle();
        // A null result still shows the dialog, with artist, album and year as empty strings.
        if (info != null) {
            podcast.trackInfoArtist = info.getArtist();
            podcast.trackInfoAlbum = info.getAlbum();
            podcast.trackInfoYear = info.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        // The shoutcast text stays blank on this path; the item itself supplies only the title and
        // description.
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();

        podcast.trackInfoScrollY = 0;

        podcast.showingTrackInfo = true;
        // Clearing the task marks the lookup as finished, so the progress dialog's cancel listener
        // finds no task to stop.
        podcast.trackInfoTask = null;
        podcast.showDialog(2);

        Analytics.logSecondaryEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}

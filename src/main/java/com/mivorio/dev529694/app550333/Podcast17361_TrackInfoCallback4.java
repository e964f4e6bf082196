/*
 * When the file tags arrive, closes dialog 3, fills the track info fields, shows dialog 2 and logs
 * a MediaMetadata event.
 */
package com.mivorio.dev529694.app550333;

/**
 * File tag callback of Podcast17361's track info: fills the dialog's fields and shows it.
 */
final class Podcast17361_TrackInfoCallback4 implements MetadataCallback {
    final Podcast17361 podcast;
    final AudioItem item;

    Podcast17361_TrackInfoCallback4(Podcast17361 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadataReady(MetadataInfo info) {
        podcast.removeDialog(3);
        podcast.trackInfoItem = null;

        // The title and description always come from the item, while artist, album and year come
        // from the tags.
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
        // The task is cleared before the dialog is shown, so a later cancel of dialog 3 finds no
        // task and does nothing.
        podcast.trackInfoTask = null;
        podcast.showDialog(2);

        Analytics.logSecondaryEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}

package com.mivorio.dev529694.app550333;

/**
 * Shows the track info once the metadata has been loaded
 */
final class TrackInfoCallback2 implements MetadataCallback {

    /**
     * Parent activity
     */
    final Podcast17353 podcast;

    /**
     * Track item
     */
    final AudioItem item;

    /**
     * Constructor
     *
     * @param item Track item
     */
    TrackInfoCallback2(Podcast17353 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadataReady(MetadataInfo info) {
        // dismiss loading dialog and clear task reference
        podcast.removeDialog(3);
        // Dialog 3 is closed and the task reference cleared first, so a second request can start a
        // new load.
        podcast.pendingTrackInfoItem = null;

        // set values for track details dialog
        podcast.trackInfoTitle = item.getTitle();
        // With no metadata the fields are set to empty strings, so the dialog never shows null.
        if (info != null) {
            podcast.trackInfoArtist = info.getArtist();
            podcast.trackInfoAlbum = info.getAlbum();
            podcast.trackInfoYear = info.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        // This path never fills the Shoutcast field.
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();

        // Runs only after every trackInfo field has been set.
        podcast.trackInfoScrollY = 0;

        // show track info
        podcast.showingTrackInfo = true;
        // Called after showingTrackInfo is set and before dialog 2 is shown.
        podcast.trackInfoLoadTask = null;
        podcast.showDialog(2);

        // The last value marks this as the metadata path.
        Analytics.logSecondaryEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}

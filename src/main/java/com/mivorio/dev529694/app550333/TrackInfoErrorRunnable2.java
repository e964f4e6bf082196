package com.mivorio.dev529694.app550333;

/**
 * Shows the basic track info when the metadata could not be read
 */
final class TrackInfoErrorRunnable2 implements Runnable {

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
    TrackInfoErrorRunnable2(Podcast17353 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run() {
        // dismiss loading dialog and clear task reference
        podcast.removeDialog(3);
        podcast.pendingTrackInfoItem = null;
        podcast.trackInfoLoadTask = null;

        // set values for track details dialog
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();

        // Runs only after every trackInfo field has been set.
        podcast.trackInfoScrollY = 0;

        // show track info
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);

        // The last value marks this as the error path, apart from the metadata path.
        Analytics.logSecondaryEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}

/*
 * Closes dialog 3 and copies the item and stream status into the podcast's track info fields. It
 * then resets the scroll offset, sets the showing flag and opens dialog 2. The analytics label
 * depends on whether differsFromLastHtml is true for the item's URI.
 */
package com.mivorio.dev529694.app550333;

/**
 * Shows Podcast17378's stream track info for one item after closing the "getting track info" dialog.
 */
final class Podcast17378_ShowMetadataRunnable implements Runnable {
    final Podcast17378 podcast;
    final AudioItem item;
    final StreamMetadata metadata;

    Podcast17378_ShowMetadataRunnable(Podcast17378 podcast, AudioItem item, StreamMetadata metadata) {
        this.podcast = podcast;
        this.item = item;
        this.metadata = metadata;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        Podcast17378.setTrackInfo(podcast, item, metadata);
        // The new dialog starts at the top, the offset ScrollToEndRunnable scrolls to.
        podcast.trackInfoScrollY = 0;
        // Set before showDialog; the OK and cancel listeners set it back to false.
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
        if (podcast.differsFromLastHtml(item.getUri())) {
            Analytics.logSecondaryEvent("Podcast", "Show Track Info", "Valid 7.html");
        } else {
            Analytics.logSecondaryEvent("Podcast", "Show Track Info", "Invalid 7.html");
        }
    }
}

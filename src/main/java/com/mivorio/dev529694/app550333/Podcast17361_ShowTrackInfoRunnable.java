/*
 * Replaces dialog 3 with track info dialog 2 for one item and its stream metadata, and resets the
 * saved scroll so the dialog opens at the top.
 */
package com.mivorio.dev529694.app550333;

/**
 * Shows Podcast17361's stream track info for one item after closing dialog 3.
 */
final class Podcast17361_ShowTrackInfoRunnable implements Runnable {
    final Podcast17361 podcast;
    final AudioItem item;
    final StreamMetadata metadata;

    Podcast17361_ShowTrackInfoRunnable(Podcast17361 podcast, AudioItem item, StreamMetadata metadata) {
        this.podcast = podcast;
        this.item = item;
        this.metadata = metadata;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        podcast.setTrackInfo(item, metadata);
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
        // The logged label depends only on isNewBadHtml for the item's URI; the dialog is shown in
        // either case.
        if (podcast.isNewBadHtml(item.getUri())) {
            Analytics.logSecondaryEvent("Podcast", "Show Track Info", "Valid 7.html");
        } else {
            Analytics.logSecondaryEvent("Podcast", "Show Track Info", "Invalid 7.html");
        }
    }
}

/*
 * Shows the track info dialog once stream metadata has arrived: it removes dialog 3, lets
 * applyTrackMetadata fill the fields, resets the scroll to the top and shows dialog 2.
 */
package com.mivorio.dev529694.app550333;

final class ShowPlaylistTrackInfoRunnable implements Runnable {
    final Podcast17360 podcast;
    final AudioItem item;
    final StreamMetadata response;

    ShowPlaylistTrackInfoRunnable(Podcast17360 podcast, AudioItem item, StreamMetadata response) {
        this.podcast = podcast;
        this.item = item;
        this.response = response;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        podcast.applyTrackMetadata(item, response);
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
        // The analytics label depends on whether hasNewHtml reports true for the item's uri.
        if (podcast.hasNewHtml(item.getUri())) {
            Analytics.logSecondaryEvent("Podcast", "Show Track Info", "Valid 7.html");
        } else {
            Analytics.logSecondaryEvent("Podcast", "Show Track Info", "Invalid 7.html");
        }
    }
}

package com.mivorio.dev529694.app550333;

import android.widget.Toast;

/**
 * Shows a toast message when the track info cannot be loaded
 */
final class UnableToGetInfoRunnable implements Runnable {

    /**
     * Parent activity
     */
    final Podcast17353 podcast;

    /**
     * Constructor
     */
    UnableToGetInfoRunnable(Podcast17353 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        // Closes dialog 3 before the toast; this path neither clears the load task nor sets
        // showingTrackInfo.
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

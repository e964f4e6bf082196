package com.mivorio.dev529694.app550333;

import android.widget.Toast;

/**
 * Tells that Podcast17361 has no track to show info for.
 */
final class Podcast17361_NullTrackInfoRunnable implements Runnable {
    final Podcast17361 podcast;

    Podcast17361_NullTrackInfoRunnable(Podcast17361 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

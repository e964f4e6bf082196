package com.mivorio.dev529694.app550333;

import android.widget.Toast;

/**
 * Tells that Podcast17363 has no track to show info for.
 */
final class Podcast17363_TrackInfoNullRunnable implements Runnable {
    final Podcast17363 podcast;

    Podcast17363_TrackInfoNullRunnable(Podcast17363 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

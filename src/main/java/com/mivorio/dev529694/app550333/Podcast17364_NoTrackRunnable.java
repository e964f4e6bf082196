package com.mivorio.dev529694.app550333;

import android.widget.Toast;

/**
 * Shows a toast message when the track info cannot be loaded
 */
final class Podcast17364_NoTrackRunnable implements Runnable {
    final Podcast17364 podcast;

    Podcast17364_NoTrackRunnable(Podcast17364 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}

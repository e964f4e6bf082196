/*
 * Flips the current-time text between visible and invisible on each run, with resumePending as the
 * phase; a null view leaves both the view and the flag unchanged.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Blinks Podcast17363's current-time text.
 */
final class Podcast17363_PlayerCallback implements Runnable {
    final Podcast17363 podcast;

    Podcast17363_PlayerCallback(Podcast17363 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.timeCurrentView != null) {
            if (podcast.resumePending) {
                podcast.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                podcast.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            podcast.resumePending = !podcast.resumePending;
        }
    }
}

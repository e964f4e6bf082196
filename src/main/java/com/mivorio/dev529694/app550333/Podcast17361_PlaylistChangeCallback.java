/*
 * Toggles the current-time text on each run, with featureEnabled as the phase: true shows the view
 * and then flips to false, so running it again and again makes the text blink.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Blinks Podcast17361's current-time text.
 */
final class Podcast17361_PlaylistChangeCallback implements Runnable {
    final Podcast17361 podcast;

    Podcast17361_PlaylistChangeCallback(Podcast17361 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        // With no view, nothing changes and the flag keeps its phase.
        if (podcast.currentTimeView != null) {
            if (podcast.featureEnabled) {
                podcast.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }

            podcast.featureEnabled = !podcast.featureEnabled;
        }
    }
}

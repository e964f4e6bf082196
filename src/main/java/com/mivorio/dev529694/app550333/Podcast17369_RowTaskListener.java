/*
 * Makes the podcast's current time view visible when playRequested is true and invisible
 * otherwise, then inverts the flag. Repeated posts therefore make it blink, and a null view halts
 * the toggling.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Toggles the visibility of the current time view to make it blink
 */
final class Podcast17369_RowTaskListener implements Runnable {
    final Podcast17369 podcast;

    Podcast17369_RowTaskListener(Podcast17369 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.currentTimeView != null) {
            if (podcast.playRequested) {
                podcast.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }
            podcast.playRequested = !podcast.playRequested;
        }
    }
}

/*
 * Runnable that switches the podcast screen's current-time view between visible and invisible on
 * each run, keeping its toggle in the screen's playerHasBeenPrepared field.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Toggles the visibility of the current time view to make it blink
 */
final class Podcast17364_PlayerCallbacks implements Runnable {
    final Podcast17364 podcast;

    Podcast17364_PlayerCallbacks(Podcast17364 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.timeCurrentView != null) {
            if (podcast.playerHasBeenPrepared) {
                podcast.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                podcast.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // The field belongs to the screen, so each run also flips it for any other code that
            // reads it.
            podcast.playerHasBeenPrepared = !podcast.playerHasBeenPrepared;
        }
    }
}

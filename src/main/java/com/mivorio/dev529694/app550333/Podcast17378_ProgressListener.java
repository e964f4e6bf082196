/*
 * Each run flips unusedFlag and sets the current time view's visibility from it. Successive runs
 * therefore alternate between visible and invisible, which makes the view blink.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Blinks Podcast17378's current time view: each run shows or hides it.
 */
final class Podcast17378_ProgressListener implements Runnable {
    final Podcast17378 podcast;

    Podcast17378_ProgressListener(Podcast17378 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.timeCurrentView != null) {
            if (podcast.unusedFlag) {
                podcast.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                podcast.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // The flag is only flipped while the view exists.
            podcast.unusedFlag = !podcast.unusedFlag;
        }
    }
}

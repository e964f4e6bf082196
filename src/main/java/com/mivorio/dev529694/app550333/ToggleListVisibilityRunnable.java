/*
 * Flips the Podcast17360 time view on each run, with restoreAfterResume as the phase: true shows
 * it, false hides it, and the flag is then inverted. Without a time view, nothing changes.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

final class ToggleListVisibilityRunnable implements Runnable {
    final Podcast17360 podcast;

    ToggleListVisibilityRunnable(Podcast17360 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.timeView != null) {
            if (podcast.restoreAfterResume) {
                podcast.timeView.setVisibility(View.VISIBLE);
            } else {
                podcast.timeView.setVisibility(View.INVISIBLE);
            }
            podcast.restoreAfterResume = !podcast.restoreAfterResume;
        }
    }
}

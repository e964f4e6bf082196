/*
 * Flips the episode's current time text on each run, with autoPlayPending as the phase: true shows
 * it, false hides it, and the flag is then inverted, so repeated runs alternate.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

final class ToggleVisibilityRunnable implements Runnable {
    final Podcast17359_Episode episode;

    ToggleVisibilityRunnable(Podcast17359_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (episode.currentTimeText != null) {
            if (episode.autoPlayPending) {
                episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            episode.autoPlayPending = !episode.autoPlayPending;
        }
    }
}

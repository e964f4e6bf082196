package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Toggles the visibility of the current time text to make it blink
 */
final class EpisodeBlinkRunnable implements Runnable {

    /**
     * Parent activity
     */
    final Podcast17353_Episode episode;

    /**
     * Constructor
     */
    EpisodeBlinkRunnable(Podcast17353_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        // Does nothing while the text is null; otherwise each run shows or hides it and flips
        // visible, so repeated posts alternate.
        if (episode.currentTimeText != null) {
            if (episode.visible) {
                episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            }

            episode.visible = !episode.visible;
        }
    }
}

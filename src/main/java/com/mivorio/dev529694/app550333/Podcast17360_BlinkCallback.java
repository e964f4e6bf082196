/*
 * Each run flips the current-time text between visible and invisible; it never reposts itself, so
 * the blink lasts only while a caller keeps posting it.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Blinks Podcast17360_Episode's current-time text while playback is paused.
 */
final class Podcast17360_BlinkCallback implements Runnable {
    final Podcast17360_Episode episode;
    /**
     * Starts false, so the first run hides the text and the second shows it.
     */
    boolean visible;

    Podcast17360_BlinkCallback(Podcast17360_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (episode.currentTimeText != null) {
            if (visible) {
                episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            }

            // Toggled only when the text view exists, so runs made before the view is set leave
            // the phase unchanged.
            visible = !visible;
        }
    }
}

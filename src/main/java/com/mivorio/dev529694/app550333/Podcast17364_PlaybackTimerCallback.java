/*
 * Runnable that switches the episode's current-time text between visible and invisible on each
 * run, using the episode's isSeeking field as the toggle.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Toggles the visibility of the current time view to make it blink
 */
final class Podcast17364_PlaybackTimerCallback implements Runnable {
    final Podcast17364_Episode episode;

    Podcast17364_PlaybackTimerCallback(Podcast17364_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        // With no time view, nothing changes, not even the flag.
        if (episode.currentTimeText != null) {
            if (episode.isSeeking) {
                episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            // A true flag shows the view now and hides it on the next run; false does the reverse.
            episode.isSeeking = !episode.isSeeking;
        }
    }
}

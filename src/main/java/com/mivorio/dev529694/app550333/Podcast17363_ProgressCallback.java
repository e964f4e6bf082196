/*
 * Alternates the episode's current-time text between shown and hidden, one step per run; run
 * itself posts nothing again.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Blinks Podcast17363_Episode's current-time text while playback is paused.
 */
final class Podcast17363_ProgressCallback implements Runnable {
    final Podcast17363_Episode episode;
    
    Podcast17363_ProgressCallback(Podcast17363_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (episode.currentTimeText != null) {
            if (episode.cacheServiceBound) {
                episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            }

            // Flipping the flag makes the next run do the opposite: a true flag shows the text,
            // and the following run then hides it.
            episode.cacheServiceBound = !episode.cacheServiceBound;
        }
    }
}

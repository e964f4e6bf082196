/*
 * Each run flips the current-time text between visible and invisible, using the episode's seeking
 * field as the phase.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Blinks Podcast17361_Episode's current-time text while playback is paused.
 */
final class Podcast17361_BufferingIndicatorTask implements Runnable {
    final Podcast17361_Episode episode;
    
    Podcast17361_BufferingIndicatorTask(Podcast17361_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (episode.currentTimeText != null) {
            // seeking true means this run shows the text and the next hides it.
            if (episode.seeking) {
                episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            }

            // The phase is stored on the episode, so any other write to episode.seeking changes
            // what the next run shows.
            episode.seeking = !episode.seeking;
        }
    }
}

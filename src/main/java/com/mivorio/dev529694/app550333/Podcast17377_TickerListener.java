/*
 * Each run makes Podcast17377_Episode's current time text visible when cacheFlag is true and
 * invisible when it is false, then flips the flag.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Blinks Podcast17377_Episode's current time text: each run shows or hides it.
 */
final class Podcast17377_TickerListener implements Runnable {
    final Podcast17377_Episode episode;

    Podcast17377_TickerListener(Podcast17377_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (episode.currentTimeText != null) {
            if (episode.cacheFlag) {
                episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            // The flip is skipped when the text view is null, so the next run starts from the same
            // state.
            episode.cacheFlag = !episode.cacheFlag;
        }
    }
}

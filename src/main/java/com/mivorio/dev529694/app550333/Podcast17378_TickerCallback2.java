/*
 * Each run flips cacheBoundPending and sets the current time text's visibility from it. Successive
 * runs alternate between visible and invisible, so the text blinks; nothing happens while the text
 * view is null.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Blinks Podcast17378_Episode's current time text: each run shows or hides it.
 */
final class Podcast17378_TickerCallback2 implements Runnable {
    final Podcast17378_Episode episode;

    Podcast17378_TickerCallback2(Podcast17378_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (episode.currentTimeText != null) {
            if (episode.cacheBoundPending) {
                episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            episode.cacheBoundPending = !episode.cacheBoundPending;
        }
    }
}

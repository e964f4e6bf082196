/*
 * Each run sets currentTimeText visible when pendingStartup is true and invisible otherwise, then
 * flips the flag, so successive runs alternate. With no text view, the flag keeps its value.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Blinks Podcast17376_Episode's current time text: each run shows or hides it.
 */
final class Podcast17376_TickerCallback implements Runnable {
    final Podcast17376_Episode episode;

    Podcast17376_TickerCallback(Podcast17376_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (episode.currentTimeText != null) {
            if (episode.pendingStartup) {
                episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            episode.pendingStartup = !episode.pendingStartup;
        }
    }
}

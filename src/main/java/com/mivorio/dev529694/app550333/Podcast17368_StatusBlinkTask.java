/*
 * Each run flips the episode's current time view between visible and invisible, so repeated posts
 * make it blink. pendingFlag holds the visibility to apply next, and a null view leaves the flag
 * unchanged.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Toggles the visibility of the current time view to make it blink
 */
final class Podcast17368_StatusBlinkTask implements Runnable {
    final Podcast17368_Episode episode;

    Podcast17368_StatusBlinkTask(Podcast17368_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (episode.currentTimeText != null) {
            if (episode.pendingFlag) {
                episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            episode.pendingFlag = !episode.pendingFlag;
        }
    }
}

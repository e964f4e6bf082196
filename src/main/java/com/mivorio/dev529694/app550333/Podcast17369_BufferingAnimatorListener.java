/*
 * Each run flips the episode's current time view between visible and invisible. stateFlag holds
 * the visibility to set next, and a null view leaves both the view and the flag unchanged.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Toggles the visibility of the current time view to make it blink
 */
final class Podcast17369_BufferingAnimatorListener implements Runnable {
    final Podcast17369_Episode episode;

    Podcast17369_BufferingAnimatorListener(Podcast17369_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (episode.currentTimeText != null) {
            if (episode.stateFlag) {
                episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            episode.stateFlag = !episode.stateFlag;
        }
    }
}

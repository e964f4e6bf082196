/*
 * Each run sets timeCurrentView visible when pendingFlag is true and invisible otherwise, then
 * flips the flag, so successive runs alternate. With no view, the flag keeps its value.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Blinks Podcast17376's current time view: each run shows or hides it.
 */
final class Podcast17376_ProgressTimerListener implements Runnable {
    final Podcast17376 podcast;

    Podcast17376_ProgressTimerListener(Podcast17376 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        if (podcast.timeCurrentView != null) {
            if (podcast.pendingFlag) {
                podcast.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                podcast.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            podcast.pendingFlag = !podcast.pendingFlag;
        }
    }
}

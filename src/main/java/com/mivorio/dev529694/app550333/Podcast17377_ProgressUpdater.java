/*
 * Toggles Podcast17377's current time view. A run with pendingFlag true makes it visible, a run
 * with it false makes it invisible, and the flag then flips.
 */
package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Blinks Podcast17377's current time view: each run shows or hides it.
 */
final class Podcast17377_ProgressUpdater implements Runnable {
    final Podcast17377 podcast;

    Podcast17377_ProgressUpdater(Podcast17377 podcast) {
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
            // The flag flips only when the view exists, so a null view leaves it unchanged.
            podcast.pendingFlag = !podcast.pendingFlag;
        }
    }
}

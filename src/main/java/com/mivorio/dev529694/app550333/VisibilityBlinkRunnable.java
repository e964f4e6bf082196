package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Toggles the visibility of the current time view to make it blink
 */
final class VisibilityBlinkRunnable implements Runnable {

    /**
     * Parent activity
     */
    final Podcast17353 podcast;

    /**
     * Constructor
     */
    VisibilityBlinkRunnable(Podcast17353 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        // Does nothing while the view is null; otherwise each run shows or hides it and flips
        // pendingAction, so repeated posts alternate.
        if (podcast.currentTimeView != null) {
            if (podcast.pendingAction) {
                podcast.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }

            podcast.pendingAction = !podcast.pendingAction;
        }
    }
}

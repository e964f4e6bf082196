package com.mivorio.dev529694.app550333;

import android.view.View;

/**
 * Toggles the visibility of the current time view to make it blink
 */
final class Podcast17367_TickerCallback4 implements Runnable {
    final Podcast17367_Episode episode;
    /** The screen has no toggle of its own, so the callback keeps it. */
    private boolean visible;

    Podcast17367_TickerCallback4(Podcast17367_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (episode.currentTimeText != null) {
            if (visible) {
                episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            visible = !visible;
        }
    }
}

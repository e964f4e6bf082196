package com.mivorio.dev529694.app550333;

import android.widget.ScrollView;

/**
 * Restores the saved vertical offset trackInfoScrollY; the horizontal position is always set to 0.
 */
final class ScrollToPositionTask implements Runnable {
    final Podcast17359 podcast;
    final ScrollView scrollView;

    ScrollToPositionTask(Podcast17359 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}

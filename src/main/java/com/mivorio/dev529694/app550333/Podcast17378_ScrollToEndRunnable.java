/*
 * Restores the vertical scroll of the track info text to podcast.trackInfoScrollY; the horizontal
 * offset is always 0.
 */
package com.mivorio.dev529694.app550333;

import android.widget.ScrollView;

/**
 * Scrolls Podcast17378's track info text to the saved offset.
 */
final class Podcast17378_ScrollToEndRunnable implements Runnable {
    final Podcast17378 podcast;
    final ScrollView scrollView;

    Podcast17378_ScrollToEndRunnable(Podcast17378 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}

/*
 * Scrolls the given view to trackInfoScrollY as read when the runnable runs, not when it was
 * posted.
 */
package com.mivorio.dev529694.app550333;

import android.widget.ScrollView;

/**
 * Scrolls Podcast17376's track info text to the saved offset.
 */
final class Podcast17376_ScrollRunnable implements Runnable {
    final Podcast17376 podcast;
    final ScrollView scrollView;

    Podcast17376_ScrollRunnable(Podcast17376 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}

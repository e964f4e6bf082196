/*
 * Sets the given ScrollView's vertical offset to podcast.trackInfoScrollY and keeps x at 0.
 */
package com.mivorio.dev529694.app550333;

import android.widget.ScrollView;

/**
 * Scrolls Podcast17377's track info text to the saved offset.
 */
final class Podcast17377_ScrollToBottom implements Runnable {
    final Podcast17377 podcast;
    final ScrollView scrollView;

    Podcast17377_ScrollToBottom(Podcast17377 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // The field is read when the runnable runs, not when it is constructed, so later changes
        // are picked up.
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}

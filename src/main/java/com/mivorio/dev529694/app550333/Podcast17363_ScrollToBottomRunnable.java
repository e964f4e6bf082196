/*
 * Scrolls the given view to the stored vertical offset, with the horizontal offset fixed at 0; the
 * track info callbacks reset that offset to 0 before showing the dialog.
 */
package com.mivorio.dev529694.app550333;

import android.widget.ScrollView;

/**
 * Restores the scroll offset of Podcast17363's track info text.
 */
final class Podcast17363_ScrollToBottomRunnable implements Runnable {
    final Podcast17363 podcast;
    final ScrollView scrollView;

    Podcast17363_ScrollToBottomRunnable(Podcast17363 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}

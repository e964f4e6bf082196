package com.mivorio.dev529694.app550333;

import android.widget.ScrollView;

/**
 * Scrolls the given view to the stored track info offset; the horizontal offset is always 0.
 */
final class Podcast17364_ScrollToBottomRunnable2 implements Runnable {
    final Podcast17364 podcast;
    final ScrollView scrollView;

    Podcast17364_ScrollToBottomRunnable2(Podcast17364 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}

/*
 * Scrolls the given view to trackInfoScrollY, which is read when it runs; the show-info paths
 * reset it to 0, so a freshly shown dialog opens at the top.
 */
package com.mivorio.dev529694.app550333;

import android.widget.ScrollView;

/**
 * Restores the scroll offset of Podcast17361's track info text.
 */
final class Podcast17361_ScrollToBottomRunnable2 implements Runnable {
    final Podcast17361 podcast;
    final ScrollView scrollView;

    Podcast17361_ScrollToBottomRunnable2(Podcast17361 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}

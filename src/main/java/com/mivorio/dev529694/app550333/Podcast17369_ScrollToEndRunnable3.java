package com.mivorio.dev529694.app550333;

import android.widget.ScrollView;

/**
 * Scrolls the given view to the stored track info offset; the horizontal offset is always 0.
 */
final class Podcast17369_ScrollToEndRunnable3 implements Runnable {
    final Podcast17369 podcast;
    final ScrollView scrollView;

    Podcast17369_ScrollToEndRunnable3(Podcast17369 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}

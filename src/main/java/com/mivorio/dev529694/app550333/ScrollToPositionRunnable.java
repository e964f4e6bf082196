/*
 * Scrolls the given scroll view vertically to the offset stored in trackInfoScrollY, keeping the
 * horizontal offset at zero.
 */
package com.mivorio.dev529694.app550333;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {

    final Podcast17353 podcast;

    final ScrollView scrollView;

    ScrollToPositionRunnable(Podcast17353 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}

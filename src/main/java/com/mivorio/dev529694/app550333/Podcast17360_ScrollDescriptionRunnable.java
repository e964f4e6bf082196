/*
 * Scrolls the stored view back to the podcast's saved vertical offset, keeping the horizontal
 * offset at zero.
 */
package com.mivorio.dev529694.app550333;

import android.widget.ScrollView;

/**
 * Restores the scroll offset of Podcast17360's track info text.
 */
final class Podcast17360_ScrollDescriptionRunnable implements Runnable {
    final Podcast17360 podcast;
    final ScrollView scrollView;

    Podcast17360_ScrollDescriptionRunnable(Podcast17360 podcast, ScrollView scrollView) {
        this.podcast = podcast;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // trackInfoScrollY is read when the runnable runs, not when it is built, so a value saved
        // after posting still applies.
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }
}

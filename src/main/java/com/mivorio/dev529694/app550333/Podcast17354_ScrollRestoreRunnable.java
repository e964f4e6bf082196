/*
 * Scrolls the held ScrollView to the podcast's trackInfoScrollY with x at 0. The offset is read
 * when the runnable runs, not when it is built.
 */
package com.mivorio.dev529694.app550333;

import android.widget.ScrollView;

/**
 * Scrolls Podcast17354's track info text to its stored offset.
 */
final class Podcast17354_ScrollRestoreRunnable implements Runnable {
	final Podcast17354 podcast;
	final ScrollView scrollView;

	Podcast17354_ScrollRestoreRunnable(Podcast17354 podcast, ScrollView scrollView) {
		this.podcast = podcast;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, podcast.trackInfoScrollY);
	}
}

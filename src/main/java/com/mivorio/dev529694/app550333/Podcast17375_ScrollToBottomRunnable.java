/*
 * Scrolls the given ScrollView to x 0 and to the y offset stored in Podcast17375.trackInfoScrollY,
 * read at run time, not to the view's bottom.
 */
package com.mivorio.dev529694.app550333;

import android.widget.ScrollView;

/**
 * Restores the scroll position of Podcast17375's track info dialog.
 */
final class Podcast17375_ScrollToBottomRunnable implements Runnable {
	final Podcast17375 podcast;
	final ScrollView scrollView;

	Podcast17375_ScrollToBottomRunnable(Podcast17375 podcast, ScrollView scrollView) {
		this.podcast = podcast;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, podcast.trackInfoScrollY);
	}
}

/*
 * Scrolls the given ScrollView to x 0 and to the y offset stored in Podcast17374.trackInfoScrollY.
 */
package com.mivorio.dev529694.app550333;

import android.widget.ScrollView;

/**
 * Restores the scroll position of Podcast17374's track info dialog.
 */
final class Podcast17374_ScrollRunnable implements Runnable {
	final Podcast17374 podcast;
	final ScrollView scrollView;

	Podcast17374_ScrollRunnable(Podcast17374 podcast, ScrollView scrollView) {
		this.podcast = podcast;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		// The offset is read when the runnable runs, not when it is built.
		scrollView.scrollTo(0, podcast.trackInfoScrollY);
	}
}

/*
 * Runnable that scrolls the given ScrollView to trackInfoScrollY, read when it runs, so a later
 * change to that field still applies.
 */
package com.mivorio.dev529694.app550333;

import android.widget.ScrollView;

/**
 * Restores the scroll position of Podcast17372's track info dialog.
 */
final class Podcast17372_ScrollRestoreRunnable implements Runnable {
	final Podcast17372 podcast;
	final ScrollView scrollView;

	Podcast17372_ScrollRestoreRunnable(Podcast17372 podcast, ScrollView scrollView) {
		this.podcast = podcast;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, podcast.trackInfoScrollY);
	}
}
